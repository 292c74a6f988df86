// Stand-in for a TWS watch on the framework's message channel: it keeps every message the phone sent it.
package com.tencent.tws.framework.common;

import java.util.ArrayList;
import java.util.List;

public class Device {
    private final String model;
    private final List<TwsMsg> received = new ArrayList<>();

    public Device(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    synchronized void receive(TwsMsg msg) {
        received.add(msg);
        notifyAll();
    }

    /** Messages the phone sent to this watch, in order. */
    public synchronized List<TwsMsg> received() {
        return new ArrayList<>(received);
    }
}
