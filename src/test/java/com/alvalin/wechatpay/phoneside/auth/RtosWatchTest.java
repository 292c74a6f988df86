/*
 * Taps each button on the proxy page and checks what reaches the in-memory BLE watch, the account,
 * the auth manager and the pay-code sender. Most tests sign in, connect a PACEBOHAI watch with
 * serial SN1 and, where needed, authorize it at the backend through Host.authorize. The last two
 * trigger their work through the device-connected broadcast instead.
 */
package com.alvalin.wechatpay.phoneside.auth;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static com.alvalin.wechatpay.phoneside.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alvalin.protocal.MemoryWatch;
import com.alvalin.protocal.model.pay.Payment;
import com.alvalin.wechatpay.phoneside.Host;
import com.alvalin.wechatpay.phoneside.activity.ProxyTestActivity;
import com.alvalin.wechatpay.phoneside.activity.WeChatPayWaitAuthActivity;
import com.tencent.tws.phoneside.account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The proxy test page's requests, as an RTOS watch sends them, down to the in-memory BLE watch. */
@RunWith(RobolectricTestRunner.class)
public class RtosWatchTest {

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private static Activity proxyPage() {
        return Robolectric.buildActivity(ProxyTestActivity.class).setup().get();
    }

    /** Signs in, connects a Bohai watch and authorizes it at the backend through the proxy page. */
    private static MemoryWatch authorized(Activity page, String openId) {
        Host.signIn(openId);
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        Host.authorize(page, watch);
        return watch;
    }

    @Test
    public void associateWeChatTellsTheWatchItsRelevancy() {
        Activity page = proxyPage();
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        tap(page, "关联微信");
        // 关联微信 leaves a WeChat sign-in pending in AccountManager. Confirming it tells the watch it
        // is relevant and stores the openid.
        await(() -> AccountManager.getInstance().isWechatAuthPending());
        AccountManager.getInstance().confirmWechatAuth("open-associate");
        await(() -> watch.relevant != null);
        assertTrue(watch.relevant);
        assertEquals("open-associate", AccountManager.getInstance().getWechatOpenId());

        // Cleared so the next await waits for the answer to the cancelled sign-in, which is false.
        watch.relevant = null;
        tap(page, "关联微信");
        await(() -> AccountManager.getInstance().isWechatAuthPending());
        AccountManager.getInstance().cancelWechatAuth();
        await(() -> watch.relevant != null);
        assertFalse(watch.relevant);
    }

    @Test
    public void authUrlIsWrittenAsTheWatchAuthCode() {
        Activity page = proxyPage();
        Host.signIn("open-url");
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        tap(page, "获取授权码");
        await(() -> watch.authCode != null);
        // The auth code is a scan URL on the backend carrying a session.
        assertTrue(watch.authCode.startsWith(Host.BACKEND.url() + "/scan?session="));
    }

    @Test
    public void confirmSendsNothingAndTheAuthStateReachesWatchAndWaitPage() {
        Activity page = proxyPage();
        Host.signIn("open-state");
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        boolean[] cleared = new boolean[1];
        // The callback records whether the sender calls it.
        WeChatPayBleSender.getInstance().setAuthCallback(() -> cleared[0] = true);
        // An early query, made before any auth code exists, must leave no auth state on the watch;
        // the assertion after the confirm covers both steps.
        tap(page, "查询授权状态");
        Host.pass(Duration.ofSeconds(1));
        tap(page, "获取授权码");
        await(() -> watch.authCode != null);
        String authCode = watch.authCode;
        tap(page, "确认授权");
        Host.pass(Duration.ofSeconds(1));
        assertNull("not authorized yet, and the confirm sends nothing", watch.authed);
        assertEquals(authCode, watch.authCode);

        // Only the later query delivers true, runs the callback and marks the auth manager as
        // authed.
        tap(page, "查询授权状态");
        await(() -> watch.authed != null);
        assertTrue(watch.authed);
        assertTrue(cleared[0]);
        assertTrue(WeChatPayAuthManager.getInstance().isAuthed());
    }

    @Test
    public void pulledPayCodesAreWrittenToTheWatch() {
        Activity page = proxyPage();
        MemoryWatch watch = authorized(page, "open-pull");
        tap(page, "拉取付款码");
        // The watch receives 15 payments while the sender holds 19 codes. Each of the 15 is 18
        // digits and equals the sender's code at the same index.
        await(() -> watch.payments.size() == 15);
        List<String> codes = WeChatPayBleSender.getInstance().getPayCodes();
        assertEquals(19, codes.size());
        for (int i = 0; i < 15; i++) {
            String code = new String(watch.payments.get(i).getPaymentCode());
            assertTrue(code.matches("\\d{18}"));
            assertEquals(codes.get(i), code);
        }
        // 86400 seconds is one day of validity, and the pull also sends a broadcast with
        // action.PAY_CODE.
        assertEquals(86400, watch.validSeconds);
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("action.PAY_CODE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void deAuthTellsTheWatchItIsNotAuthorized() {
        Activity page = proxyPage();
        MemoryWatch watch = authorized(page, "open-deauth");
        tap(page, "解除授权");
        await(() -> Boolean.FALSE.equals(watch.authed));
        // After 解除授权, the watch is told it is not authorized and the auth manager's status becomes
        // unauth.
        assertEquals("unauth", WeChatPayAuthManager.getInstance().getAuthStatus());
    }

    @Test
    public void openIdIsNotSentAndWithoutOneTheWatchIsToldItIsUnlinked() {
        Activity page = proxyPage();
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        Host.signIn("open-id");
        tap(page, "获取OpenId");
        // 获取OpenId sends nothing to the watch within a second.
        Host.pass(Duration.ofSeconds(1));
        assertNull(watch.relevant);
        assertNull(watch.authed);

        // Signed out, a query tells the watch it is neither relevant nor authorized and shows the
        // toast openid is null.
        Host.signIn(null);
        tap(page, "查询授权状态");
        await(() -> watch.relevant != null && watch.authed != null);
        assertFalse(watch.relevant);
        assertFalse(watch.authed);
        await(() -> "openid is null".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aConnectedAuthorizedWatchLowOnCodesIsRefilled() {
        Activity page = proxyPage();
        MemoryWatch watch = authorized(page, "open-refill");
        // Three payments make the authorized watch look low on codes. The connected broadcast
        // brings it back to 15 and reports it relevant.
        for (int i = 0; i < 3; i++) {
            watch.payments.add(new Payment());
        }
        Host.broadcastConnected();
        await(() -> watch.payments.size() == 15);
        assertTrue(watch.relevant);
    }

    @Test
    public void aConnectedLanjingWatchGivesItsSnSyncsAndChecksAuthLater() {
        Robolectric.buildActivity(WeChatPayWaitAuthActivity.class).setup();
        Host.signIn("open-lanjing");
        MemoryWatch watch = Host.connectWatch("PACELANJING", "LJ-2001");
        Host.broadcastConnected();
        await(() -> watch.relevant != null);
        assertTrue(watch.relevant);
        assertFalse(watch.authed);
        // The serial given at connection becomes the device SN.
        assertEquals("LJ-2001", WeChatPayRtosDevice.getInstance().getDeviceSn());
        // The auth status stays null right after the sync and becomes unauth only after one second
        // has passed, so the check runs later.
        assertNull(WeChatPayAuthManager.getInstance().getAuthStatus());
        Host.pass(Duration.ofMillis(1000));
        await(() -> "unauth".equals(WeChatPayAuthManager.getInstance().getAuthStatus()));
    }
}
