/*
 * Sets up the process once at start. It stores the application context in GlobalObj, registers the
 * RTOS device's receiver and routes framework command 9095 to PhoneCommandHanlder. It then hands
 * WeChatPayManager one of two IWeChatPayInterface paths: Hype1 and Hengshan models get the TWS
 * handler, and every other model gets the RTOS device.
 */
package com.alvalin.wechatpay.phoneside;

import android.app.Application;

import com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice;
import com.alvalin.wechatpay.phoneside.command.PhoneCommandHanlder;
import com.alvalin.wechatpay.phoneside.command.WatchWeChatHandlerImpl;
import com.alvalin.wechatpay.phoneside.helper.DeviceModelChecker;
import com.tencent.tws.framework.common.CommandDispatcher;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.wechat.IWeChatPayInterface;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;

/**
 * 启动：创建两条手表通路，注册手表命令9095，并按当前设备型号设置微信支付实现
 */
public class WeChatPayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalObj.g_appContext = getApplicationContext();
        WeChatPayRtosDevice.getInstance().registerReceiver();
        IWeChatPayInterface watchHandler = WatchWeChatHandlerImpl.getInstance();
        CommandDispatcher.getInstance().registerCommandHandler(9095, PhoneCommandHanlder.getInstance());
        // StartTest reaches this branch by setting the connected device before super.onCreate
        // runs.
        if (DeviceModelChecker.isHype1Device(this) || DeviceModelChecker.isHengshanDevice(this)) {
            WeChatPayManager.getInstance().setImpl(watchHandler);
        } else {
            WeChatPayManager.getInstance().setImpl(WeChatPayRtosDevice.getInstance());
        }
    }
}
