/*
 * Checks what WeChatPayApplication.onCreate leaves behind, using the Application that Robolectric
 * builds from the manifest. Under the default device model, the RTOS device is the manager's
 * implementation, and the dispatcher accepts command 9095 but not 9094. A subclass that connects a
 * Hype1 device before onCreate gets the TWS handler instead.
 */
package com.alvalin.wechatpay.phoneside;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice;
import com.alvalin.wechatpay.phoneside.command.WatchWeChatHandlerImpl;
import com.tencent.tws.framework.common.CommandDispatcher;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.TwsMsg;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_HEADER;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void startWiresBothPathsAndPicksRtosForOtherModels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeChatPayApplication);
        assertSame(RuntimeEnvironment.getApplication(), GlobalObj.g_appContext);
        assertSame(WeChatPayRtosDevice.getInstance(), WeChatPayManager.getInstance().getImpl());
        MSG msg = new MSG();
        msg.stMsgHeader = new MSG_HEADER();
        // A message with only an empty header is enough. dispatch returns true for 9095, which has
        // a registered handler, and false for 9094, which has none.
        assertTrue(CommandDispatcher.getInstance().dispatch(new TwsMsg(9095, msg.toByteArray("UTF8")), null));
        assertFalse(CommandDispatcher.getInstance().dispatch(new TwsMsg(9094, msg.toByteArray("UTF8")), null));
    }

    @Test
    @Config(application = Hype1Start.class)
    public void startHandsTheTwsPathToHype1() {
        assertSame(WatchWeChatHandlerImpl.getInstance(), WeChatPayManager.getInstance().getImpl());
    }

    public static class Hype1Start extends WeChatPayApplication {
        @Override
        public void onCreate() {
            DevMgr.getInstance().setConnectedDev(new Device("ALVALIN_HYPE_1"));
            super.onCreate();
        }
    }
}
