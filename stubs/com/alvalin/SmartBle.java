// Stand-in for the BLE SDK's entry point: the connection state and one protocol object for the whole process, with the
// in-memory watch that is connected now behind it.
package com.alvalin;

import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.MemoryWatch;

public class SmartBle {
    private static final SmartBle instance = new SmartBle();
    private final MemoryWatch protocal = new MemoryWatch();
    private volatile boolean connected;

    public static SmartBle getInstance() {
        return instance;
    }

    public IPaceProtocal getProtocal() {
        return protocal;
    }

    public boolean isConnect() {
        return connected;
    }

    /** Host side: the watch with this SN connects (or goes away) and stands behind the protocol in place of the one before. */
    public MemoryWatch connect(String sn, boolean connected) {
        protocal.replace(sn);
        this.connected = connected;
        return protocal;
    }
}
