/*
 * Runs one scenario against each IWeChatPayInterface implementation by installing it in
 * WeChatPayManager. It checks the opened state and cancel before authorization, after
 * authorization, with a null listener and with an unreachable backend. Authorization goes through
 * the proxy page and the in-memory watch, and the backend is queried directly to see each cancel
 * take effect.
 */
package com.alvalin.wechatpay.phoneside;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.alvalin.protocal.MemoryWatch;
import com.alvalin.wechatpay.phoneside.activity.ProxyTestActivity;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice;
import com.alvalin.wechatpay.phoneside.command.WatchWeChatHandlerImpl;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.wechat.IWeChatPayInterface;
import com.tencent.tws.phoneside.account.wechat.OnDeAuthWeChatPayListener;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;

/** The host's device manager calls both paths through WeChatPayManager. */
@RunWith(RobolectricTestRunner.class)
public class HostCallsTest {

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Records which callback fired and on which thread. The fields are volatile because await
     * polls them from the test loop.
     */
    private static class Answer implements OnDeAuthWeChatPayListener {
        volatile String result;
        volatile Thread thread;

        public void onSuccess() {
            result = "success";
            thread = Thread.currentThread();
        }

        public void onFail() {
            result = "fail";
            thread = Thread.currentThread();
        }
    }

    /**
     * Waits for either callback and insists that it arrived on the main looper's thread before
     * returning success or fail.
     */
    private static String cancel() {
        Answer answer = new Answer();
        WeChatPayManager.getInstance().cancelWeChatPaymentAuthorization(answer);
        await(() -> answer.result != null);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        return answer.result;
    }

    private static void authorize(Activity proxy, MemoryWatch watch) {
        // Clearing both fields makes Host.authorize wait for fresh values instead of passing at
        // once on values left by an earlier round.
        watch.authCode = null;
        watch.authed = null;
        Host.authorize(proxy, watch);
    }

    @Test
    public void theRtosPathAnswersWhetherPayIsOpenedAndCancelsItAtTheBackend() throws Exception {
        answersAndCancels(WeChatPayRtosDevice.getInstance());
    }

    @Test
    public void theTwsPathAnswersWhetherPayIsOpenedAndCancelsItAtTheBackend() throws Exception {
        answersAndCancels(WatchWeChatHandlerImpl.getInstance());
    }

    private static void answersAndCancels(IWeChatPayInterface path) throws Exception {
        // Each path signs in with its own openid, because BACKEND is started once per class load
        // and keeps its state between the two tests.
        Host.signIn("open-host-" + path.getClass().getSimpleName());
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        Activity proxy = Robolectric.buildActivity(ProxyTestActivity.class).setup().get();
        WeChatPayManager.getInstance().setImpl(path);
        assertFalse(WeChatPayManager.getInstance().isWeChatPayOpened());
        // Cancelling with nothing authorized still reports success.
        assertEquals("success", cancel());

        authorize(proxy, watch);
        assertTrue(WeChatPayManager.getInstance().isWeChatPayOpened());
        assertEquals("success", cancel());
        assertFalse(WeChatPayManager.getInstance().isWeChatPayOpened());
        // The backend itself now answers the auth query with resultCode -1, the same answer
        // ScreensTest expects after de-authorizing.
        String query = ProtocolParams.buildQueryAuthMessage().reqStr;
        assertTrue(ServerApi.getInstance().queryAuth(query).contains("\"resultCode\":-1"));

        authorize(proxy, watch);
        PrefsUtils.remove(GlobalObj.g_appContext, "wechat_auth");
        // A null listener is accepted. The local auth key is removed first, and the stored user
        // info must still be gone once the HTTP call has finished and pass(ZERO) has run the
        // main-thread work it posted.
        path.cancelWeChatPaymentAuthorization(null);
        await(() -> Host.httpCallsRunning() == 0);
        Host.pass(Duration.ZERO);
        assertNull(PrefsUtils.getString(GlobalObj.g_appContext, "wechatpay_user_infor", null));

        authorize(proxy, watch);
        Host.pointServerApiAt(Host.BACKEND.url() + "/missing");
        assertEquals("fail", cancel());
        // Binding port 0 picks a free port, and the socket is closed before the call, so nothing
        // listens there and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Host.pointServerApiAt("http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals("fail", cancel());
        // After both failures the authorization is still reported as opened.
        assertTrue(WeChatPayManager.getInstance().isWeChatPayOpened());
    }
}
