// Stand-in for the BLE SDK's device storage: the paired device's address in the app's preferences.
package com.alvalin.blecore.model;

import android.content.Context;

public class BluetoothLeDeviceStorage {
    private static final String PREFS = "ble_device";

    public static BluetoothLeDevice loadDevice(Context context) {
        String address = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("address", null);
        return address == null ? null : new BluetoothLeDevice(address);
    }

    public static void saveDevice(Context context, BluetoothLeDevice device) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("address", device.getAddress()).apply();
    }
}
