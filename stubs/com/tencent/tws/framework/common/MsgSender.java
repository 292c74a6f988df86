// Stand-in for the TWS framework's message sender: encodes the message and hands it to the stand-in watch.
package com.tencent.tws.framework.common;

import com.qq.taf.jce.JceStruct;

import java.util.concurrent.atomic.AtomicLong;

public class MsgSender {
    private static final MsgSender instance = new MsgSender();
    private final AtomicLong seq = new AtomicLong();

    public interface MsgSendCallBack {
        void onSendResult(boolean suc, long seq);

        void onLost(int err, long seq);
    }

    public static MsgSender getInstance() {
        return instance;
    }

    /** Delivers to the device while it is the connected one; otherwise the message is lost. */
    public long sendCmd(Device device, int cmd, JceStruct msg, MsgSendCallBack callBack) {
        long id = seq.incrementAndGet();
        if (device != null && device == DevMgr.getInstance().connectedDev()) {
            device.receive(new TwsMsg(cmd, msg.toByteArray("UTF8")));
            if (callBack != null) {
                callBack.onSendResult(true, id);
            }
        } else if (callBack != null) {
            callBack.onLost(-1, id);
        }
        return id;
    }
}
