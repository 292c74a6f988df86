// Stand-in for the TWS framework's device manager: the watch connected now, or null.
package com.tencent.tws.framework.common;

public class DevMgr {
    private static final DevMgr instance = new DevMgr();
    private volatile Device connected;

    public static DevMgr getInstance() {
        return instance;
    }

    public Device connectedDev() {
        return connected;
    }

    /** Host side: a watch connects (or, with null, goes away). */
    public void setConnectedDev(Device device) {
        connected = device;
    }
}
