/*
 * Drives the main, wait, pay-code and proxy pages through taps on shown texts, with Host supplying
 * the account, a connected watch and the backend. Helpers authorize at the backend through the
 * proxy page before the page under test is launched. Host.follow opens whatever a tap started, so
 * a flow can continue across pages, and Host.reset after each test drops the singletons and
 * restores the password flag and log switch changed here.
 */
package com.alvalin.wechatpay.phoneside.activity;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static com.alvalin.wechatpay.phoneside.Host.follow;
import static com.alvalin.wechatpay.phoneside.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalin.SmartBle;
import com.alvalin.protocal.MemoryWatch;
import com.alvalin.wechatpay.phoneside.Host;
import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayBleSender;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.util.PwsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import qrom.component.log.QRomLog;

/** The four pages, used from the launcher page as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private static Activity launch() {
        return Robolectric.buildActivity(WeChatPayMainActivity.class).setup().get();
    }

    /**
     * Throws if the page has no view with this id.
     */
    private static boolean shown(Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Signs in, connects a Bohai watch and lets the watch authorize at the backend, as the proxy page does. */
    private static MemoryWatch authorizeBohai(String openId) {
        // Unlike Host.authorize, this helper never taps 查询授权状态. The one-second pass lets the work
        // started by the confirm tap run.
        Host.signIn(openId);
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        Activity proxy = Robolectric.buildActivity(ProxyTestActivity.class).setup().get();
        tap(proxy, "获取授权码");
        await(() -> watch.authCode != null);
        tap(proxy, "确认授权");
        Host.pass(Duration.ofSeconds(1));
        return watch;
    }

    private static Activity authedMainPage(String openId) {
        authorizeBohai(openId);
        Activity page = launch();
        // The authed layout appears only after the page's auth check completes, so this waits
        // instead of asserting at launch.
        await(() -> shown(page, R.id.rlayout_authed));
        return page;
    }

    @Test
    public void mainPageShowsTheGuideOrTheAuthedLayoutFromTheAuthCheck() {
        Activity page = launch();
        // With no account signed in, the guide shows at once with the 手环 wording, and neither the
        // authed layout nor the progress view is shown.
        assertTrue(shown(page, R.id.rlayout_guide_auth));
        assertFalse(shown(page, R.id.rlayout_authed) || shown(page, R.id.rlayout_progressView));
        assertEquals("在手环上开通微信支付", ((TextView) page.findViewById(R.id.tv_guide_auth_title)).getText().toString());

        Activity authed = authedMainPage("open-main");
        assertFalse(shown(authed, R.id.rlayout_guide_auth));
        assertTrue(authed.getActionBar().isShowing());
        assertEquals("手表微信支付已开通", ((TextView) authed.findViewById(R.id.tv_auth_title)).getText().toString());
        assertNotNull(authed.findViewById(R.id.imageview_top).getBackground());

        Host.signIn("open-main-never-authorized");
        // Removing the cached status makes the new launch depend on its auth check, after which
        // the guide title switches to the 手表 wording.
        PrefsUtils.remove(GlobalObj.g_appContext, "wechat_pay_auth_status");
        Activity unauthorized = launch();
        await(() -> shown(unauthorized, R.id.rlayout_guide_auth));
        assertEquals("在手表上开通微信支付", ((TextView) unauthorized.findViewById(R.id.tv_guide_auth_title)).getText().toString());
    }

    @Test
    public void authorizeNowOpensTheWaitPageOrFirstThePasswordGuide() {
        // With the password flag set, 立即授权 goes straight to the wait page and finishes the main
        // page.
        Host.signIn("open-now");
        PwsUtils.setPassword(true);
        Activity page = launch();
        await(() -> shown(page, R.id.rlayout_guide_auth));
        tap(page, "立即授权");
        assertTrue(follow(page) instanceof WeChatPayWaitAuthActivity);
        assertTrue(page.isFinishing());

        PwsUtils.setPassword(false);
        Activity again = launch();
        await(() -> shown(again, R.id.rlayout_guide_auth));
        tap(again, "立即授权");
        // Without the flag, the page first asks for a new password with request code 16, and a
        // RESULT_OK answer continues to the wait page.
        ShadowActivity.IntentForResult guide = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(16, guide.requestCode);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, guide.intent.getAction());
        shadowOf(again).receiveResult(guide.intent, Activity.RESULT_OK, null);
        assertTrue(follow(again) instanceof WeChatPayWaitAuthActivity);
    }

    @Test
    public void deAuthorizeAsksChecksTheNetworkAndDropsTheAuthorization() {
        Activity page = authedMainPage("open-deauth-page");
        MemoryWatch watch = (MemoryWatch) SmartBle.getInstance().getProtocal();
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the confirm only shows the toast. The saved network info is put
        // back for the second attempt.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(page, "解除授权");
        // The confirm button in the dialog carries the same text as the page button, so the search
        // starts from the dialog's own decor.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除授权");
        Host.pass(Duration.ofMillis(100));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(page, "解除授权");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除授权");
        // The loading dialog stays the latest dialog and changes its message from 正在解除授权… to
        // 解除授权成功 once the page title reports the de-authorization.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在解除授权…", shadowOf((AlertDialog) loading).getMessage().toString());
        TextView title = page.findViewById(R.id.tv_auth_title);
        await(() -> "手表微信支付已解除授权".equals(title.getText().toString()));
        assertEquals("解除授权成功", shadowOf((AlertDialog) loading).getMessage().toString());
        // Besides updating the page, de-authorizing tells the watch it is no longer authorized,
        // hides the de_auth button and makes the backend answer resultCode -1.
        await(() -> Boolean.FALSE.equals(watch.authed));
        assertFalse(shown(page, R.id.de_auth));
        assertTrue(ServerApi.getInstance().queryAuth(ProtocolParams.buildQueryAuthMessage().reqStr).contains("\"resultCode\":-1"));
    }

    @Test
    public void fifteenTapsOnTheTitleOpenThePayCodesOnlyWhileLogging() {
        Activity page = authedMainPage("open-secret");
        Host.pass(Duration.ofSeconds(5));
        // While logging is off, fifteen taps open nothing.
        for (int i = 0; i < 15; i++) {
            tap(page, "手表微信支付已开通");
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        QRomLog.setQRomLogOpen(true);
        // Once logging is on, the fourteenth tap still opens nothing, and the fifteenth opens the
        // pay-code page.
        for (int i = 0; i < 14; i++) {
            tap(page, "手表微信支付已开通");
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        tap(page, "手表微信支付已开通");
        assertTrue(follow(page) instanceof PayCodeShowActivity);
    }

    @Test
    public void payCodePageListsNumberedCodesAndRefreshesAfterAPull() {
        MemoryWatch watch = authorizeBohai("open-codes");
        Activity codes = Robolectric.buildActivity(PayCodeShowActivity.class).setup().get();
        ListView list = codes.findViewById(R.id.paycode_listview);
        // The list starts empty and fills only when 拉取付款码 is tapped on a proxy page.
        assertEquals(0, list.getAdapter().getCount());
        tap(Robolectric.buildActivity(ProxyTestActivity.class).setup().get(), "拉取付款码");
        // The list fills to 19 rows. The first and eighteenth rows are numbered from 1, and the
        // nineteenth holds the validity, 1天0小时0分钟, matching the 86400 seconds that RtosWatchTest
        // expects on the watch.
        await(() -> list.getAdapter().getCount() == 19);
        // Row 1 matches the first code on the watch, and row 18 matches the sender's eighteenth
        // code.
        assertEquals("1. " + new String(watch.payments.get(0).getPaymentCode()), list.getAdapter().getItem(0));
        assertEquals("18. " + WeChatPayBleSender.getInstance().getPayCodes().get(17), list.getAdapter().getItem(17));
        assertEquals("有效期：1天0小时0分钟", list.getAdapter().getItem(18));
    }

    @Test
    public void waitPageCancelsReopensTheMainPageWhenAuthorizedAndOpensTheProxyPage() {
        MemoryWatch watch = authorizeBohai("open-wait");
        Activity wait = Robolectric.buildActivity(WeChatPayWaitAuthActivity.class).setup().get();
        assertEquals("请在手表上继续完成授权", ((TextView) wait.findViewById(R.id.tv_auth_continue)).getText().toString());
        // 模拟手表请求 opens the proxy page, where querying the auth state tells the watch it is
        // authorized.
        tap(wait, "模拟手表请求");
        Activity proxy = follow(wait);
        assertTrue(proxy instanceof ProxyTestActivity);
        tap(proxy, "查询授权状态");
        await(() -> Boolean.TRUE.equals(watch.authed));
        // The wait page does not react at once. One second later it opens the main page and
        // finishes.
        assertNull(shadowOf(wait).getNextStartedActivity());
        Host.pass(Duration.ofSeconds(1));
        assertTrue(follow(wait) instanceof WeChatPayMainActivity);
        assertTrue(wait.isFinishing());

        Activity another = Robolectric.buildActivity(WeChatPayWaitAuthActivity.class).setup().get();
        // A second wait page is closed by 取消.
        tap(another, "取消");
        assertTrue(another.isFinishing());
    }
}
