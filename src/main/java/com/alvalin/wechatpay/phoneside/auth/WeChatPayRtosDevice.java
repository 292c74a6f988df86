/*
 * Connects pay requests from a connected watch to a pay API and returns the responses over BLE.
 * handleMsgFromWatch posts each message to a worker HandlerThread, which routes it by methodId.
 * Method 1 starts the WeChat auth flow and parks the message in pendingLoginMsg. That message is
 * released to msgQueue later, either by the access-token callback or by an error callback. Every
 * other method is answered at once through wechatPayApi and then queued. A dedicated thread drains
 * msgQueue and hands each message to WeChatPayBleSender. The class also pushes pay status to the
 * watch when it connects, and cancels authorization through a server call whose listener runs on
 * the main thread.
 */
package com.alvalin.wechatpay.phoneside.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.alvalin.SmartBle;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.model.DeviceInfos;
import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.api.WeChatPayApi;
import com.alvalin.wechatpay.phoneside.api.WeChatPayApiImpl;
import com.alvalin.wechatpay.phoneside.helper.DeviceModelChecker;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.message.PhoneSideMessage;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.assistant.widget.Toast;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.IWeChatPayInterface;
import com.tencent.tws.phoneside.account.wechat.OnDeAuthWeChatPayListener;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.util.TextUtils;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import qrom.component.log.QRomLog;

import wechatpay.DeAuthReq;
import wechatpay.DeAuthRsp;

/**
 * One instance per process, built lazily by getInstance. Building it starts two threads and
 * registers an account observer, none of which is ever stopped or unregistered here.
 */
public class WeChatPayRtosDevice implements IWeChatPayInterface {
    private static final String TAG = "WeChatPayRtosDeviceImpl";
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    public static volatile WeChatPayRtosDevice instance = null;
    private WeChatPayApi wechatPayApi = null;
    /**
     * The constructor starts this thread before calling getLooper, which waits until the thread's
     * looper exists. Without that order no Looper would be available for workHandler.
     */
    private HandlerThread workerThread = new HandlerThread("WeChatPayRtosDevice-Thread");
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler = null;
    private String deviceSn;
    /**
     * An unbounded queue, so offer always succeeds. msgThread is its only consumer, which means
     * responses reach the watch one at a time in the order they were queued.
     */
    private LinkedBlockingQueue<PhoneSideMessage> msgQueue = new LinkedBlockingQueue<>();
    /**
     * Holds at most one login request waiting for the auth result. A second method-1 request
     * replaces the first, and only the latest is ever answered. All reads and writes go through
     * lock.
     */
    private PhoneSideMessage pendingLoginMsg = null;

    /**
     * Guards pendingLoginMsg, which is written on the worker thread and read from the account and
     * auth callbacks.
     */
    private Object lock = new Object();

    private BroadcastReceiver deviceConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Action.Tws.device_connected".equals(intent.getAction())) {
                QRomLog.d(TAG, "=======DEVICE_CONNECTED======= cur device: " + DeviceModelChecker.getDeviceModel(GlobalObj.g_appContext));
                // Only the two checked device models trigger a status sync on connect. Other
                // models ignore the broadcast.
                if (DeviceModelChecker.isBohaiDevice(GlobalObj.g_appContext) || DeviceModelChecker.isLanjingDevice(GlobalObj.g_appContext)) {
                    syncWeChatPayInfo();
                }
            }
        }
    };

    private AccountManager.IAccountObserver accountObserver = new AccountManager.IAccountObserver() {

        public void onNeedRelogin(int reasonType) {
        }

        public void onQQRefreshToken() {
        }

        public void onQQLoginFail(String msg) {
        }

        public void onFirstLoginSuccess(int market) {
        }

        public void onAccountUpdate(String accountName) {
        }

        public void onLogout() {
        }

        // Only a successful token result releases the parked login request, carrying the "suc"
        // response set in checkWeChatLogin. A failed result leaves the request parked until
        // sendAssociationWeChatError or a later success releases it.
        public void onWXGetAccessTokenResult(long lReqId, boolean bSuc) {
            QRomLog.v(TAG, "onWXGetAccessTokenResult lReqId = " + lReqId + ", bSuc = " + bSuc);
            if (bSuc) {
                synchronized (lock) {
                    if (pendingLoginMsg != null) {
                        msgQueue.offer(pendingLoginMsg);
                        pendingLoginMsg = null;
                        // The toast appears only when a request was actually released, not on
                        // every token success.
                        Toast.makeText(GlobalObj.g_appContext, R.string.wechat_auth_success, 0).show();
                    }
                }
            }
        }

        public void onWXRevMsgNotSupport() {
        }

        public void onWXRTokenExpireOfMsg() {
            QRomLog.w(TAG, "onWXRTokenExpireOfMsg unAuthorized!");
        }

        public void onWXCanGetATokenWithNewAccount(String acc) {
        }

        public void onWXGetUserInfoSuc(WeChatUserInfo userInfo) {
        }

        public void onWXAccountChanged() {
            QRomLog.w(TAG, "onWXAccountChanged unAuthorized!");
        }
    };

    // Sends queued responses back to the watch
    private Thread msgThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Runs for the life of the process and never exits. An interrupt leaves message null,
            // so the loop just waits again.
            while (true) {
                PhoneSideMessage message = null;
                try {
                    // Blocks until a message is available, so the loop does not spin while the
                    // queue is empty.
                    message = msgQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (message != null) {
                    sendRspToRtosDevice(message, true);
                }
            }
        }
    });

    private WeChatPayRtosDevice() {
        wechatPayApi = new WeChatPayApiImpl();
        workerThread.start();
        msgThread.start();
        AccountManager.getInstance().addAccountObserver(accountObserver);
        // Created after the threads start and the observer is registered. Messages posted through
        // handleMsgFromWatch before construction ends cannot exist, because getInstance only
        // returns the finished object.
        workHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                QRomLog.d(TAG, "handleMessage what " + msg.what);
                switch (msg.what) {
                    // Matches the what value set in handleMsgFromWatch. Any other what value is
                    // logged and ignored.
                    case 9514:
                        PhoneSideMessage message = (PhoneSideMessage) msg.obj;
                        dispatchFromRtosDevice(message);
                        break;
                }
            }
        };
    }

    /**
     * Does nothing while BLE is disconnected. The serial-number read is asynchronous, so the
     * status sync below does not wait for it. Without a stored openid the watch is told "not
     * authed", whatever the auth manager reports. For example, an empty openid produces
     * syncPayStatus(false, false).
     */
    public void syncWeChatPayInfo() {
        if (SmartBle.getInstance().isConnect()) {
            requestDeviceSn();
            QRomLog.d(TAG, "Device is connected, now sync wechatpay info...");
            boolean hasOpenId = false;
            if (!TextUtils.isEmpty(ProtocolParams.getOpenId())) {
                hasOpenId = true;
            }

            if (!hasOpenId) {
                WeChatPayBleSender.getInstance().syncPayStatus(false, hasOpenId);
            } else {
                boolean isAuthed = WeChatPayAuthManager.getInstance().isAuthed();
                WeChatPayBleSender.getInstance().syncPayStatus(isAuthed, hasOpenId);
            }
        }
    }

    public void registerReceiver() {
        GlobalObj.g_appContext.registerReceiver(deviceConnectedReceiver, new IntentFilter("Action.Tws.device_connected"));
    }

    public void unregisterReceiver() {
        GlobalObj.g_appContext.unregisterReceiver(deviceConnectedReceiver);
    }

    /**
     * On success it stores the serial and schedules an auth check 1000 ms later. A null result or
     * a failure keeps the previous deviceSn and schedules no check.
     */
    private void requestDeviceSn() {
        SmartBle.getInstance().getProtocal().readDeviceInfos().success(new SuccessCallback<DeviceInfos>() {
            @Override
            public void onSuccess(DeviceInfos result) {
                if (result != null) {
                    deviceSn = result.getSn();
                    QRomLog.d(TAG, ">>>>>>>>>>>>>>>>>Device SN: " + deviceSn);
                    WeChatPayAuthManager.getInstance().checkAuthWithDelay(1000L);
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Throwable cause) {
                QRomLog.e(TAG, "=============================Note: get device sn fail...===============================");
            }
        });
    }

    /**
     * Stays null until the first successful readDeviceInfos after construction.
     */
    public String getDeviceSn() {
        return deviceSn;
    }

    public static WeChatPayRtosDevice getInstance() {
        if (instance == null) {
            synchronized (WeChatPayRtosDevice.class) {
                if (instance == null) {
                    instance = new WeChatPayRtosDevice();
                }
            }
        }
        return instance;
    }

    /**
     * Returns only whether the message was queued on the worker looper. The request is handled
     * later on that thread, so true says nothing about its outcome. A null message returns false.
     */
    public boolean handleMsgFromWatch(PhoneSideMessage msg) {
        boolean bRet = false;
        QRomLog.d(TAG, "handleMsgFromWatch");
        if (msg == null) {
            QRomLog.e(TAG, "msg or msgHeader is null");
        } else {
            Message workMsg = new Message();
            workMsg.what = 9514;
            workMsg.obj = msg;
            bRet = workHandler.sendMessage(workMsg);
        }
        return bRet;
    }

    /**
     * The boolean result is discarded by workHandler, so this runs only for its side effects.
     */
    private final boolean dispatchFromRtosDevice(PhoneSideMessage data) {
        QRomLog.d(TAG, "dispatchFromRTosDevice");
        return handleFromRtosDeviceInner(data);
    }

    /**
     * Overwrites the "suc" set in checkWeChatLogin with "fail" and releases the request. If
     * nothing is parked, for example because a token success already released it, it only logs.
     */
    public void sendAssociationWeChatError() {
        synchronized (lock) {
            if (pendingLoginMsg != null) {
                pendingLoginMsg.rspStr = "fail";
                msgQueue.offer(pendingLoginMsg);
                pendingLoginMsg = null;
            } else {
                QRomLog.w(TAG, "sendAssociationWeChatError  mWeChatLoginMsg is null ");
            }
        }
    }

    /**
     * Returns true only for methodId 1. For any other id it returns false, and
     * handleFromRtosDeviceInner moves on to its other branches.
     */
    private boolean asyncHandleWeChatLogin(PhoneSideMessage data) {
        QRomLog.d(TAG, "AsyncHandleWeChatLogin");
        boolean bRet = false;
        switch (data.methodId) {
            case 1: {
                bRet = checkWeChatLogin(data);
                break;
            }
        }
        return bRet;
    }

    /**
     * The response is prepared as "suc" but parked instead of queued, so the watch hears nothing
     * until the token callback or an error callback releases it. onWXAuthConfirm only logs;
     * release then depends on the later token result.
     */
    private boolean checkWeChatLogin(PhoneSideMessage data) {
        QRomLog.d(TAG, "checkWeChatLogin");
        AccountManager.getInstance().startWechatAuthForPay(new AccountManager.IWXAuthStateListener() {
            @Override
            public void onWXInstallConfirm() {
                sendAssociationWeChatError();
            }

            @Override
            public void onWXInstallCancel() {
                sendAssociationWeChatError();
            }

            @Override
            public void onWXAuthConfirm() {
                QRomLog.d(TAG, "startWechatAuthForPay: onWXAuthConfirm");
            }

            @Override
            public void onWXAuthCancel() {
                sendAssociationWeChatError();
            }
        });
        data.rspStr = "suc";
        synchronized (lock) {
            pendingLoginMsg = data;
        }
        return true;
    }

    /**
     * Three outcomes: method 1 is parked for the auth flow. Any other method without an openid
     * gets no response; instead the watch is sent "not related" and "not authed, no openid". Every
     * remaining request is answered at once and queued. For example, methodId 5 with an empty
     * openid sends those two status messages and shows a toast, but queues nothing.
     */
    private boolean handleFromRtosDeviceInner(PhoneSideMessage data) {
        boolean bRet = false;
        QRomLog.d(TAG, "handleFromRtosDeviceInner");
        if (data == null) {
            QRomLog.e(TAG, "data ==null");
        } else {
            if (asyncHandleWeChatLogin(data)) {
                bRet = true;
            } else if (data.methodId != 1 && TextUtils.isEmpty(ProtocolParams.getOpenId())) {
                WeChatPayBleSender.getInstance().sendRelevancyState(false);
                WeChatPayBleSender.getInstance().syncPayStatus(false, false);
                Toast.makeText(GlobalObj.g_appContext, "openid is null", 0).show();
                bRet = true;
            } else {
                // The error code is ignored, and the message is queued even on failure. On a
                // failed call the watch receives whatever rspStr held before, because handlers
                // leave it unchanged on error.
                syncHandleRequestInner(data);
                msgQueue.offer(data);
                bRet = true;
            }
        }
        return bRet;
    }

    private int syncHandleRequestInner(PhoneSideMessage data) {
        int errCode = -1;
        // A null request string skips every handler and returns -1, even for method 7, which does
        // not read the request. Unknown ids also return -1.
        if (data != null && data.getReqStr() != null) {
            QRomLog.d(TAG, "syncHandleRequestInner methodId:" + data.methodId);
            switch (data.methodId) {
                case 2:
                    errCode = getAuthState(data);
                    break;
                case 3:
                    errCode = getAuthUrl(data);
                    break;
                case 4:
                    errCode = authConfirm(data);
                    break;
                case 5:
                    errCode = getPayCodes(data);
                    break;
                case 6:
                    errCode = deAuth(data);
                    break;
                case 7:
                    errCode = getOpenId(data);
                    break;
                default:
                    QRomLog.e(TAG, "error: STATE_ERROR");
                    break;
            }
        }
        return errCode;
    }

    /**
     * Shared code scheme for the request handlers: 0 when rspStr was filled, -2 for an empty
     * request string, -1 when the API throws RemoteException or NullPointerException. A null
     * message returns -1 before any of these checks.
     */
    private int getAuthState(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "getAuthState");
        if (msg != null) {
            err = 0;
            String strReq = msg.getReqStr();
            if (TextUtils.isEmpty(strReq)) {
                QRomLog.e(TAG, "IN PARAMS error");
                err = -2;
            } else {
                QRomLog.d(TAG, "request: " + strReq);
                try {
                    msg.rspStr = wechatPayApi.getAuthState(strReq);
                } catch (RemoteException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                } catch (NullPointerException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                }
            }
        }
        return err;
    }

    /**
     * Same error codes as getAuthState; on success rspStr holds the API's auth URL reply for the
     * request string.
     */
    private int getAuthUrl(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "getAuthUrl");
        if (msg != null) {
            err = 0;
            String strReq = msg.getReqStr();
            if (TextUtils.isEmpty(strReq)) {
                QRomLog.e(TAG, "IN PARAMS error");
                err = -2;
            } else {
                QRomLog.d(TAG, "request: " + strReq);
                try {
                    msg.rspStr = wechatPayApi.getAuthUrl(strReq);
                } catch (RemoteException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                } catch (NullPointerException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                }
            }
        }
        return err;
    }

    /**
     * Same error codes as getAuthState; rspStr is set only when the API call returns without
     * throwing.
     */
    private int getPayCodes(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "getPayCodes");
        if (msg != null) {
            err = 0;
            String strReq = msg.getReqStr();
            if (TextUtils.isEmpty(strReq)) {
                QRomLog.e(TAG, "IN PARAMS error");
                err = -2;
            } else {
                QRomLog.d(TAG, "request: " + strReq);
                try {
                    msg.rspStr = wechatPayApi.getPayCodes(strReq);
                } catch (RemoteException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                } catch (NullPointerException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                }
            }
        }
        return err;
    }

    /**
     * Never reads the request string, so an empty request still returns 0 when the API call
     * succeeds. Error codes otherwise match getAuthState.
     */
    private int getOpenId(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "getOpenID");
        if (msg != null) {
            err = 0;
            try {
                msg.rspStr = wechatPayApi.getOpenId();
            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
                err = -1;
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
                err = -1;
            }
        }
        return err;
    }

    /**
     * Answers the watch's deauthorization request through the API only. The stored auth prefs are
     * cleared only by cancelWeChatPaymentAuthorization.
     */
    private int deAuth(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "deAuth");
        if (msg != null) {
            err = 0;
            String strReq = msg.getReqStr();
            if (TextUtils.isEmpty(strReq)) {
                QRomLog.e(TAG, "IN PARAMS error");
                err = -2;
            } else {
                QRomLog.d(TAG, "request: " + strReq);
                try {
                    msg.rspStr = wechatPayApi.deAuth(strReq);
                } catch (RemoteException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                } catch (NullPointerException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                }
            }
        }
        return err;
    }

    /**
     * Same error codes as getAuthState; the confirmation request string is passed through to the
     * API unchanged.
     */
    private int authConfirm(PhoneSideMessage msg) {
        int err = -1;
        QRomLog.d(TAG, "authConfirm");
        if (msg != null) {
            err = 0;
            String strReq = msg.getReqStr();
            if (TextUtils.isEmpty(strReq)) {
                QRomLog.e(TAG, "IN PARAMS error");
                err = -2;
            } else {
                QRomLog.d(TAG, "request: " + strReq);
                try {
                    msg.rspStr = wechatPayApi.authConfirm(strReq);
                } catch (RemoteException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                } catch (NullPointerException e) {
                    QRomLog.e(TAG, e.getMessage());
                    err = -1;
                }
            }
        }
        return err;
    }

    /**
     * Called only from msgThread, so BLE sends are serialized in queue order. The boolean argument
     * does not change what is sent.
     */
    private void sendRspToRtosDevice(PhoneSideMessage data, boolean needAissTtoken) {
        QRomLog.d(TAG, "sendRspToRTosDevice methodId:" + data.methodId);
        QRomLog.d(TAG, "RSP: sendRspToRTosDevice() data: \n" + data.toString());
        WeChatPayBleSender.getInstance().sendMessage(data);
    }

    /**
     * Reports false when the flag was never stored or was removed by a successful cancel.
     */
    public boolean isWeChatPayOpened() {
        return PrefsUtils.getBoolean(GlobalObj.g_appContext, "wechat_auth", false);
    }

    public void cancelWeChatPaymentAuthorization(final OnDeAuthWeChatPayListener listener) {
        QRomLog.e(TAG, "dm request cancelWeChatPaymentAuthorization!!!");
        // The early success needs both "not opened" and a listener. With a null listener the
        // server path runs even when pay is not opened.
        if (!isWeChatPayOpened() && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } else {
            // If no stored user info parses into a request, failure is reported without a server
            // call. A null listener is not called.
            String strUserInfo = PrefsUtils.getString(GlobalObj.g_appContext, "wechatpay_user_infor", "");
            DeAuthReq user = new Gson().fromJson(strUserInfo, DeAuthReq.class);
            if (user != null) {
                // OkHttp calls back on its own thread, so every listener call is posted to
                // mainHandler and the listener always runs on the main thread.
                ServerApi.getInstance().cancelAuthAsync(user, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFail();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response that is not 2xx is closed and reported as a failure.
                        if (response.isSuccessful()) {
                            final String strResult = response.body().string();
                            DeAuthRsp info = new Gson().fromJson(strResult, DeAuthRsp.class);
                            // resultCode 0 means the server cancelled. The code then clears the
                            // auth status and both stored prefs, sets the first-intent flag back
                            // to true, and tells the watch "not authed, has openid" before
                            // reporting success. Any other code reports failure and keeps the
                            // stored state.
                            if (info.resultCode == 0) {
                                WeChatPayAuthManager.getInstance().saveAuthStatus(false);
                                PrefsUtils.remove(GlobalObj.g_appContext, "wechat_auth");
                                PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");
                                PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
                                WeChatPayBleSender.getInstance().syncPayStatus(false, true);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onFail();
                                        }
                                    }
                                });
                            }
                        } else {
                            response.close();
                            // Sends the HTTP failure through the same onFailure path, so the
                            // listener sees one kind of failure for network and status errors.
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            } else if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail();
                    }
                });
            }
        }
    }
}
