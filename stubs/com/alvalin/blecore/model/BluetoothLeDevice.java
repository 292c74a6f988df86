// Stand-in for the BLE SDK's device model.
package com.alvalin.blecore.model;

public class BluetoothLeDevice {
    private final String address;

    public BluetoothLeDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
