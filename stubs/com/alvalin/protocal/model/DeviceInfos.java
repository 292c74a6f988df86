// Stand-in for the BLE SDK's device information model.
package com.alvalin.protocal.model;

public class DeviceInfos {
    private final String sn;

    public DeviceInfos(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
