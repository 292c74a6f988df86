/*
 * Tracks whether the phone side is authorized for WeChat Pay, and runs the authorization query and
 * the unbind request against the server. Public calls post message 16 (query) or 48 (unbind) to a
 * private worker thread. The worker calls ServerApi, parses the JSON reply with Gson, updates
 * preferences and the BLE sender, then posts message 32 or 64 with the parsed reply to the
 * main-thread handler. The main handler stores "authed" or "unauth" under "wechat_pay_auth_status"
 * and reports through the one registered AuthCallback, so callers should set it before starting a
 * check.
 */
package com.alvalin.wechatpay.phoneside.auth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.framework.global.GlobalObj;

import qrom.component.log.QRomLog;

import wechatpay.DeAuthRsp;
import wechatpay.QueryAuthRsq;

/**
 * 认证、解绑管理
 */
public class WeChatPayAuthManager implements Handler.Callback{

    /**
     * Created lazily by getInstance. The constructor starts a worker thread, and nothing in this
     * class stops it.
     */
    private static WeChatPayAuthManager instance = null;

    /**
     * Only one listener at a time: setAuthCallback replaces it, and every report is dropped while
     * it is null.
     */
    private AuthCallback callback;

    /**
     * mainHandler delivers results (32, 64) to handleMessage on the main looper. workHandler runs
     * server calls (16, 48) through workCallback on handlerThread's looper, which keeps network
     * work off the main thread.
     */
    private Handler mainHandler, workHandler;
    private HandlerThread handlerThread;

    /**
     * Reports that follow a server reply arrive on the main thread. checkAuthWithDelay calls
     * onAuthResult directly on the caller's thread when the answer is already stored. onError
     * receives -101, -102 or -104 from the server, or -100 when no reply could be read.
     */
    public interface AuthCallback {
        void onAuthResult(boolean authed);
        void onDeAuthResult(boolean deAuth);
        void onError(int errCode);
    }

    private WeChatPayAuthManager() {
        mainHandler = new Handler(Looper.getMainLooper(), this);
        // getLooper returns null for a thread that is not alive, so start must come before the
        // worker handler is built.
        handlerThread = new HandlerThread("wechatpay_tag");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), workCallback);
    }

    public static WeChatPayAuthManager getInstance() {
        if (instance == null) {
            synchronized (WeChatPayAuthManager.class) {
                if (instance == null) {
                    instance = new WeChatPayAuthManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 32 carries a QueryAuthRsq and 64 a DeAuthRsp, both posted by workCallback. Other
        // codes are ignored.
        switch (msg.what) {
            case 32: {// 查询认证结果
                final QueryAuthRsq queryAuthRsq = (QueryAuthRsq) msg.obj;
                // A null response comes from the 500 ms retry message posted after a
                // reply that could not be read, and it is reported as error -100.
                if (queryAuthRsq != null) {
                    QRomLog.d("WeChatPayPhoneSideManager", "queryAuthRsq.resultCode: " + queryAuthRsq.resultCode);
                    // Only -1 and 0 change the stored status. -101, -102 and -104 go to onError,
                    // and any other code produces no callback.
                    switch (queryAuthRsq.resultCode) {
                        case -1: {// 未认证
                            saveAuthStatus(false);
                            if (callback != null) {
                                callback.onAuthResult(false);
                            }
                        }
                        break;

                        case 0:// 认证成功
                            saveAuthStatus(true);
                            if (callback != null) {
                                callback.onAuthResult(true);
                            }
                            break;

                        case -104:
                        case -102:
                        case -101:
                            if (callback != null) {
                                callback.onError(queryAuthRsq.resultCode);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-100);
                    }
                }
            }
            break;

            case 64: {// 解绑结果
                final DeAuthRsp deAuthRsp = (DeAuthRsp) msg.obj;
                if (deAuthRsp != null) {
                    QRomLog.d("WeChatPayPhoneSideManager", "deAuthRsp resultCode: " + deAuthRsp.getResultCode());
                    // On success the stored status becomes "unauth", and the watch side is told to
                    // drop its auth state and stop pay before onDeAuthResult(true). The listed
                    // error codes give onDeAuthResult(false), and any other code gives no
                    // callback.
                    switch (deAuthRsp.resultCode) {
                        case 0: {//取消绑定成功
                            saveAuthStatus(false);

                            // 同步认证状态并关闭支付
                            WeChatPayBleSender.getInstance().sendAuthState(false);
                            WeChatPayBleSender.getInstance().syncPayStatus(false, true);

                            if (callback != null) {
                                callback.onDeAuthResult(true);
                            }
                        }
                        break;

                        case -104:
                        case -102:
                        case -101:
                            if (callback != null) {
                                callback.onDeAuthResult(false);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    if (callback != null) {
                        callback.onDeAuthResult(false);
                    }
                }
            }
            break;

            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }


    public void checkAuth() {
        checkAuthWithDelay(0);
    }

    public void checkAuthWithDelay(long delay) {
        // Without an open id, no query can be built, so the result is reported as not authorized
        // and nothing is sent.
        String openId = ProtocolParams.getOpenId();
        if (TextUtils.isEmpty(openId)) {
            if (callback != null) {
                callback.onAuthResult(false);
            }
            return;
        }

        // A stored status answers at once without contacting the server. The server is queried
        // only when none is stored: checkAuth passes 0, so message 16 goes out immediately. A
        // stored value other than "authed" or "unauth" produces no callback.
        String status = getAuthStatus();
        if (TextUtils.isEmpty(status)) {
            workHandler.sendEmptyMessageDelayed(16, delay);
        } else if (status.equals("authed")) {
            if (callback != null) {
                callback.onAuthResult(true);
            }
        } else if (status.equals("unauth")) {
            if (callback != null) {
                callback.onAuthResult(false);
            }
        }
    }

    /**
     * 发起解绑请求
     */
    public void requestDeAuth() {
        // The request runs on the worker thread, and its outcome arrives as message 64 on the main
        // handler.
        workHandler.obtainMessage(48).sendToTarget();
    }

    /**
     * 保存认证状态
     */
    public void saveAuthStatus(boolean authStatus) {
        // Only these two strings are written, and checkAuthWithDelay and isAuthed compare against
        // them.
        if (authStatus)
            PrefsUtils.putString(GlobalObj.g_appContext, "wechat_pay_auth_status", "authed");
        else
            PrefsUtils.putString(GlobalObj.g_appContext, "wechat_pay_auth_status", "unauth");
    }

    public String getAuthStatus() {
        // Null while nothing is stored, which makes checkAuthWithDelay query the server.
        return PrefsUtils.getString(GlobalObj.g_appContext, "wechat_pay_auth_status", null);
    }

    public boolean isAuthed() {
        // False both for "unauth" and when no status is stored.
        return "authed".equals(PrefsUtils.getString(GlobalObj.g_appContext, "wechat_pay_auth_status", null));
    }

    public void setAuthCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Replies already queued on the main handler are still handled, but without any report.
     */
    public void clearAuthCallback() {
        callback = null;
    }

    /**
     * Runs on handlerThread, so requests run one at a time in the order posted, and a slow server
     * call delays any later query or unbind.
     */
    private Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 16: {// 查询认证状态
                    try {
                        QueryAuthRsq queryAuthRsq;
                        // The request string is kept so it can be saved as the user info when the
                        // query succeeds.
                        final String nativeParams = ProtocolParams.buildQueryAuthMessage().reqStr;
                        final String resultStr = ServerApi.getInstance().queryAuth(nativeParams);
                        // A malformed reply makes Gson throw, which skips the message below and
                        // goes to the catch.
                        queryAuthRsq = new Gson().fromJson(resultStr, QueryAuthRsq.class);

                        Message message = Message.obtain();
                        message.what = 32;
                        message.obj = queryAuthRsq;
                        mainHandler.sendMessage(message);

                        // The worker mirrors the outcome into the "wechat_auth" flag and the saved
                        // user info, and tells the BLE sender. Other result codes leave these
                        // untouched.
                        if (queryAuthRsq.resultCode == 0) {
                            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_auth", true);
                            PrefsUtils.putString(GlobalObj.g_appContext, "wechatpay_user_infor", nativeParams);

                            WeChatPayBleSender.getInstance().sendAuthState(true);
                        } else if (queryAuthRsq.resultCode == -1) {
                            PrefsUtils.remove(GlobalObj.g_appContext, "wechat_auth");
                            PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");

                            WeChatPayBleSender.getInstance().sendAuthState(false);
                        }
                    } catch (RuntimeException e) {
                        // Any runtime failure from the request, the parsing or reading the reply
                        // ends here. The delayed message is only a report; the query itself is not
                        // sent again.
                        e.printStackTrace();
                        // 无结果时按查询失败处理
                        mainHandler.sendEmptyMessageDelayed(32, 500);
                    }
                }
                break;

                case 48: {// 解绑
                    try {
                        // Builds the unbind request and sends it on this thread. As with the
                        // query, a RuntimeException from the call or the parsing goes to the
                        // catch.
                        final String resultStr =  ServerApi.getInstance().cancelAuth(ProtocolParams.buildDeAuthMessage().reqStr);
                        final DeAuthRsp deAuthRsp = new Gson().fromJson(resultStr, DeAuthRsp.class);

                        Message message = Message.obtain();
                        message.what = 64;
                        message.obj = deAuthRsp;
                        mainHandler.sendMessage(message);

                        // On success the worker also clears the "wechat_auth" flag and the saved
                        // user info, and sets "wechat_pay_first_intent" to true. The stored status
                        // itself is changed by the main handler when it receives 64.
                        if (deAuthRsp.resultCode == 0) {
                            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_auth", false);
                            PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");

                            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);

                        }
                    } catch (RuntimeException e) {
                        // The delayed 64 carries no object, so the main handler calls
                        // onDeAuthResult(false). The unbind is not retried.
                        e.printStackTrace();
                        // 无结果时按解绑失败处理
                        mainHandler.sendEmptyMessageDelayed(64, 500);
                    }
                }
                break;

                default:
                    break;
            }
            return false;
        }
    };
}
