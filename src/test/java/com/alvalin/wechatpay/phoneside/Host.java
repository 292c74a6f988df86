package com.alvalin.wechatpay.phoneside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalin.SmartBle;
import com.alvalin.protocal.MemoryWatch;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.service.WeChatPayService;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;
import com.tencent.tws.util.PwsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import paybackend.PayBackendServer;
import qrom.component.log.QRomLog;

/** The host's part in runs and tests: the pay backend stand-in, a watch, an account; a fresh process after each test. */
public final class Host {
    public static final PayBackendServer BACKEND;

    static {
        try {
            BACKEND = PayBackendServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("wechatpay.server", BACKEND.url());
    }

    private Host() {
    }

    /** Opens the page that this one started last, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> page = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(page, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Points ServerApi's setting somewhere else on this machine (reset points it back). */
    public static void pointServerApiAt(String url) throws Exception {
        Field baseUrl = ServerApi.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(null, url);
    }

    /** Calls that ServerApi's client still runs: none once the last callback has returned. */
    public static int httpCallsRunning() {
        try {
            Field client = ServerApi.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(ServerApi.getInstance())).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Maps the bind of this app's own service to its onBind, which Robolectric does not do by itself. */
    public static void mapServiceBind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.target.cmd.service").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(WeChatPayService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, WeChatPayService.class), binder);
    }

    /** Connects a watch of this model on the framework channel and, over BLE, an in-memory watch with this SN. */
    public static MemoryWatch connectWatch(String model, String sn) {
        MemoryWatch watch = SmartBle.getInstance().connect(sn, true);
        DevMgr.getInstance().setConnectedDev(new Device(model));
        return watch;
    }

    /** Authorizes the watch at the backend through the proxy test page: auth URL, confirm, auth state. */
    public static void authorize(Activity proxy, MemoryWatch watch) {
        tap(proxy, "获取授权码");
        await(() -> watch.authCode != null);
        tap(proxy, "确认授权");
        tap(proxy, "查询授权状态");
        await(() -> Boolean.TRUE.equals(watch.authed));
    }

    public static void broadcastConnected() {
        GlobalObj.g_appContext.sendBroadcast(new Intent("Action.Tws.device_connected"));
    }

    public static void signIn(String openId) {
        AccountManager.getInstance().signInWechat(openId);
    }

    /** Runs the phone until done holds (10 s at most): its clock keeps pace with real time, its threads run. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets the clock run forward, as time passes on the phone. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Taps the shown view whose text is this. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stops the old singletons' threads and drops every singleton, as a new process would. */
    public static void reset() throws Exception {
        String[] singletons = {
                "com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice",
                "com.alvalin.wechatpay.phoneside.command.WatchWeChatHandlerImpl",
                "com.alvalin.wechatpay.phoneside.auth.WeChatPayAuthManager",
                "com.alvalin.wechatpay.phoneside.auth.WeChatPayBleSender",
                "com.tencent.tws.phoneside.account.AccountManager"};
        List<Field> instances = new ArrayList<>();
        for (String singleton : singletons) {
            Field f = Class.forName(singleton).getDeclaredField("instance");
            f.setAccessible(true);
            instances.add(f);
            Object instance = f.get(null);
            for (Field field : instance == null ? new Field[0] : instance.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(instance) instanceof HandlerThread) {
                    ((HandlerThread) field.get(instance)).quit();
                } else if (field.get(instance) instanceof BlockingQueue) {
                    ((BlockingQueue<?>) field.get(instance)).clear();
                }
            }
        }
        Thread.sleep(50);
        for (Field f : instances) {
            f.set(null, null);
        }
        pointServerApiAt(BACKEND.url());
        DevMgr.getInstance().setConnectedDev(null);
        SmartBle.getInstance().connect(null, false);
        WeChatPayManager.getInstance().setImpl(null);
        PwsUtils.setPassword(false);
        QRomLog.setQRomLogOpen(false);
    }
}
