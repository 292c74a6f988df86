// Stand-in for the BLE SDK's entry point: the connection state and the protocol of the in-memory watch.
package com.alvalin;

import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.MemoryWatch;

public class SmartBle {
    private static final SmartBle instance = new SmartBle();
    private volatile IPaceProtocal protocal = new MemoryWatch(null);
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

    /** Host side: the watch connects (or goes away); a new watch replaces the one before. */
    public void connect(IPaceProtocal watch, boolean connected) {
        this.protocal = watch;
        this.connected = connected;
    }
}
