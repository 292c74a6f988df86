// Stand-in for the TWS device-model helper: the model of the connected watch, or null.
package com.tencent.tws.devicemanager.devicemodel;

import android.content.Context;

import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;

public class DeviceModelHelper {
    private static final DeviceModelHelper instance = new DeviceModelHelper();

    public static DeviceModelHelper getInstance() {
        return instance;
    }

    public String getDeviceModel(Context context) {
        Device device = DevMgr.getInstance().connectedDev();
        return device == null ? null : device.getModel();
    }
}
