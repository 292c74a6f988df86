/*
 * A singleton command handler that accepts messages with command 9095. It decodes their UTF-8
 * payload into a MSG and passes it to the WatchWeChatHandlerImpl singleton; every other command is
 * ignored.
 */
package com.alvalin.wechatpay.phoneside.command;

import android.util.Log;

import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.ICommandHandler;
import com.tencent.tws.framework.common.TwsMsg;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG;

public class PhoneCommandHanlder implements ICommandHandler {
    private static final String TAG = PhoneCommandHanlder.class.getSimpleName();
    private static volatile PhoneCommandHanlder g_instance = null;
    private static Object g_instance_lock = new Object();

    private PhoneCommandHanlder() {
        Log.d(TAG, "PhoneCommandHanlder ........... init ");
    }

    /**
     * Double-checked creation on a volatile field, so later calls skip the lock.
     */
    public static PhoneCommandHanlder getInstance() {
        if (g_instance == null) {
            synchronized (g_instance_lock) {
                if (g_instance == null) {
                    g_instance = new PhoneCommandHanlder();
                }
            }
        }
        return g_instance;
    }

    /**
     * Returns true for every command, including the ones it ignores.
     */
    public boolean doCommand(TwsMsg msg, Device device) {
        Log.d(TAG, "doCommand ........ MsgID" + msg.cmd());
        switch (msg.cmd()) {
            case 9095:
                // readFrom fills the new MSG from the message's UTF-8 stream before it is passed
                // on.
                MSG watch_msg = new MSG();
                watch_msg.readFrom(msg.getInputStreamUTF8());
                ((WatchWeChatHandlerImpl) WatchWeChatHandlerImpl.getInstance()).handleMsgFromWatch(watch_msg);
                break;
            default:
                break;
        }
        return true;
    }
}
