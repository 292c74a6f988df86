/*
 * Relays payment RPC requests from a connected watch to a local bound service and sends each reply
 * back to the watch. handleMsgFromWatch stamps a deadline on the message and posts it to a single
 * work thread. That thread binds the service on demand, retries every 100 ms while the bind is
 * pending, and unbinds after 120 s with no dispatch. Replies go into pendingMsgQueue, which a
 * separate thread drains into sendMsgToWatch; failed sends are re-posted every second until the
 * deadline. Method 207 starts a WeChat authorisation and holds its reply until the account
 * observer or the auth listener releases it.
 */
package com.alvalin.wechatpay.phoneside.command;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.alvalin.service.wechat.aidl.IWeChatPayService;
import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayAuthManager;
import com.alvalin.wechatpay.phoneside.helper.DeviceModelChecker;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tws.assistant.widget.Toast;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.MsgSender;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.IWeChatPayInterface;
import com.tencent.tws.phoneside.account.wechat.OnDeAuthWeChatPayListener;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_RPC;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_RPC_PARAMS;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_STATE;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import qrom.component.log.QRomLog;

import wechatpay.DeAuthReq;
import wechatpay.DeAuthRsp;

public class WatchWeChatHandlerImpl implements IWeChatPayInterface {
    private static final String TAG = "WatchWeChatHandler";
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * reference also sees the constructor's writes.
     */
    public static volatile IWeChatPayInterface instance = null;
    /**
     * setServiceState assigns this together with the state, so it is non-null only while the state
     * is BOUND. The RPC helpers catch the NullPointerException raised when it is null.
     */
    private IWeChatPayService binder = null;
    /**
     * Read and written under serviceLock by the work thread, the bind timeout and the
     * ServiceConnection callbacks, so a check and the bind or unbind that follows it happen as one
     * step.
     */
    private SERVICE_STATE serviceState = SERVICE_STATE.UNBOUND;
    private final Object serviceLock = new Object();
    private HandlerThread handlerThread = new HandlerThread("WatchNFCHandler");
    /**
     * Used only to deliver OnDeAuthWeChatPayListener callbacks on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in the constructor once handlerThread is running. Dispatch, timeout and resend
     * messages all run on that one thread, one at a time and in order.
     */
    private Handler workHandler = null;

    /**
     * Holds replies ready for the watch. Producers only enqueue, and queueThread performs the
     * sends, so the work thread and the account callbacks never call MsgSender directly for a
     * reply.
     */
    private LinkedBlockingQueue<MSG> pendingMsgQueue = new LinkedBlockingQueue<>();

    /**
     * ERROR is set in one place: when bindService returns false. In that state the dispatch case
     * abandons each message instead of retrying it.
     */
    private enum SERVICE_STATE {
        UNBOUND,
        BINDING,
        BOUND,
        UNBINDING,
        ERROR
    }


    /**
     * Delay between retries while the bind is pending. With RETRY_TIME_LIMITED at 25, a message
     * waits through 24 retries, about 2.4 s, before it is abandoned. That is just under the 3 s
     * bind timeout.
     */
    static private final int DISPATCH_COMMAND_TIME_MS = 100;
    static private final int BIND_COMMAND_TIME_LIMITED_MS = 3 * 1000;
    /**
     * After 120 s without a new dispatch, the UNBIND_SERVICE_TIMEOUT case releases the bound
     * service.
     */
    static private final int UNBIND_IDLE_TIME_LIMITED_MS = 120 * 1000;
    static private final int RETRY_TIME_LIMITED = 25;
    /**
     * Delay used by resendMsgToWatch before a failed send to the watch is tried again.
     */
    static private final int RETRY_AGAIN_TIME_MS = 1 * 1000;

    /**
     * Distinct what codes, so removeMessages and hasMessages can target a single kind of
     * work-thread message.
     */
    static private final int BIND_SERVICE_TIMEOUT = 9515;
    static private final int DISPATCH_MSG_FROM_WATCH = 9514;
    static private final int UNBIND_SERVICE_TIMEOUT = 9516;
    static private final int DISPATCH_MSG_FROM_WATCH_DELAY = 9517;

    /**
     * Reply for method 207, held until the WeChat authorisation ends. checkWeChatLogin sets it.
     * onWXGetAccessTokenResult or sendAssociationWeChatError clears it and queues it.
     */
    private MSG pendingWeChatLoginMsg = null;
    //保证pendingWeChatLoginMsg 线程安全的锁
    private Object pendingLoginLock = new Object();


    /**
     * HandlerThread.getLooper returns null unless the thread has been started, so
     * handlerThread.start must come before workHandler is built. queueThread blocks on the empty
     * queue until the first reply is offered.
     */
    private WatchWeChatHandlerImpl() {
        handlerThread.start();
        queueThread.start();

        AccountManager.getInstance().addAccountObserver(accountObserver);
        workHandler = new Handler(handlerThread.getLooper()) {
            // Copies what, obj and arg1 into a new Message, because a message being handled is
            // still owned by the looper and cannot be sent again. arg1 counts the retries.
            private final void retryDelayedMessage(Message msg) {
                Message msgAgain = new Message();
                msgAgain.what = msg.what;
                msgAgain.obj = msg.obj;
                msgAgain.arg1 = msg.arg1 + 1;

                // Trace: the first post has arg1 0. Retries carry arg1 values 1 to 24. When the
                // copy would reach 25, the message is abandoned instead, so the watch receives a
                // failure reply.
                if (msgAgain.arg1 < RETRY_TIME_LIMITED) {
                    QRomLog.d(TAG, "Service not ready!, delay count " + msgAgain.arg1);
                    sendMessageDelayed(msgAgain, DISPATCH_COMMAND_TIME_MS);
                } else {
                    QRomLog.e(TAG, "Service not ready!, exceed the max delay count " + msgAgain.arg1);
                    abandonMsgFromWatch((MSG) msg.obj);
                }
            }


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                QRomLog.d(TAG, "handleMessage what " + msg.what);
                // The UNBOUND default matters only if the switch finds no match. The dispatch case
                // always overwrites it under the lock.
                SERVICE_STATE curState = SERVICE_STATE.UNBOUND;
                MSG cmdData = null;

                switch (msg.what) {
                    case DISPATCH_MSG_FROM_WATCH:
                        synchronized (serviceLock) {
                            // The state is read, and a bind possibly started, inside serviceLock.
                            // This keeps a ServiceConnection callback on the main thread from
                            // changing the state between the check and bindServiceLocked.
                            curState = getServiceState();

                            if (curState == SERVICE_STATE.UNBOUND) {
                                // The bind moves the state to BINDING or ERROR, but curState still
                                // holds UNBOUND, so this message goes down the retry path. If the
                                // bind failed, the next retry reads ERROR and abandons the
                                // message.
                                bindServiceLocked();
                            } else if (curState == SERVICE_STATE.BINDING) {
                            } else if (curState == SERVICE_STATE.BOUND) {
                            } else if (curState == SERVICE_STATE.UNBINDING) {
                            } else if (curState == SERVICE_STATE.ERROR) {
                            }
                        }

                        cmdData = (MSG) msg.obj;
                        // BOUND dispatches the message now, and ERROR answers it with a failure.
                        // UNBOUND, BINDING and UNBINDING re-post it 100 ms later.
                        if (curState == SERVICE_STATE.BOUND) {
                            dispatchRPCMsgFromWatch(cmdData);
                        } else if (curState == SERVICE_STATE.ERROR) {
                            abandonMsgFromWatch(cmdData);
                        } else {
                            retryDelayedMessage(msg);
                        }

                        // Every dispatch restarts the idle timer. Because retries are also
                        // DISPATCH_MSG_FROM_WATCH messages, hasMessages stays true while any retry
                        // is queued, so the 120 s timer is armed only after the last pending
                        // dispatch is handled.
                        removeMessages(UNBIND_SERVICE_TIMEOUT);
                        if (!hasMessages(DISPATCH_MSG_FROM_WATCH)) {
                            sendEmptyMessageDelayed(UNBIND_SERVICE_TIMEOUT, UNBIND_IDLE_TIME_LIMITED_MS);
                        }
                        break;
                    // The bind did not complete within 3 s. Unbinding and resetting to UNBOUND
                    // lets the next dispatch start a new bind instead of retrying against a bind
                    // that never connects.
                    case BIND_SERVICE_TIMEOUT:
                        synchronized (serviceLock) {
                            // Clears any further bind timeouts still queued, so one expiry handles
                            // them all.
                            workHandler.removeMessages(BIND_SERVICE_TIMEOUT);
                            curState = getServiceState();
                            if (curState != SERVICE_STATE.BOUND) {
                                GlobalObj.g_appContext.unbindService(serviceConnection);
                                setServiceState(SERVICE_STATE.UNBOUND, null);
                            }
                        }
                        break;
                    case UNBIND_SERVICE_TIMEOUT:
                        removeMessages(UNBIND_SERVICE_TIMEOUT);
                        // A dispatch queued since the timer was armed keeps the service bound, and
                        // that dispatch re-arms the timer itself.
                        if (!hasMessages(DISPATCH_MSG_FROM_WATCH)) {
                            // unbindServiceLocked acts only in BOUND. Other states are left alone.
                            unbindServiceLocked();
                        }
                        break;
                    case DISPATCH_MSG_FROM_WATCH_DELAY:
                        synchronized (serviceLock) {
                            cmdData = (MSG) msg.obj;
                            // Runs 1 s after resendMsgToWatch posted it. Passing true lets a
                            // still-missing watch schedule yet another attempt, until the deadline
                            // stops it.
                            sendMsgToWatch(cmdData, true);
                        }
                        break;
                }
            }
        };

        GlobalObj.g_appContext.registerReceiver(deviceConnectedReceiver, new IntentFilter("Action.Tws.device_connected"));

    }

    //监听手表连接的状态
    private BroadcastReceiver deviceConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Action.Tws.device_connected".equals(intent.getAction())) {
                QRomLog.d(TAG, "=======DEVICE_CONNECTED======= cur device: " + DeviceModelChecker.getDeviceModel(GlobalObj.g_appContext));
                //客户端重连的时候需要重新检查设备进行初始化
                if (DeviceModelChecker.isHype1Device(GlobalObj.g_appContext) || DeviceModelChecker.isHengshanDevice(GlobalObj.g_appContext)) {
                    // On each connection of a watch of either checked model, this singleton is set
                    // again as WeChatPayManager's implementation.
                    WeChatPayManager.getInstance().setImpl(getInstance());
                }
            }
        }
    };

    /**
     * Only onWXGetAccessTokenResult changes anything here. The expiry and account-change callbacks
     * only log, and the others are empty.
     */
    private AccountManager.IAccountObserver accountObserver = new AccountManager.IAccountObserver() {
        @Override
        public void onQQLoginFail(String errMsg) {

        }

        @Override
        public void onQQRefreshToken() {

        }

        @Override
        public void onWXGetAccessTokenResult(long lReqId, boolean bSuc) {
            QRomLog.v(TAG, "onWXGetAccessTokenResult lReqId = " + lReqId + ", bSuc = " + bSuc);
            // When bSuc is false, the held message stays until sendAssociationWeChatError runs or
            // a later 207 request replaces it.
            if (bSuc) {
                synchronized (pendingLoginLock) {
                    if (pendingWeChatLoginMsg != null) {
                        // The message goes out with the state 7 that checkWeChatLogin set. Nulling
                        // it under the lock means it is queued at most once, even if an error
                        // callback follows.
                        pendingMsgQueue.offer(pendingWeChatLoginMsg);
                        pendingWeChatLoginMsg = null;

                        Toast.makeText(GlobalObj.g_appContext, R.string.wechat_auth_success, 0).show();
                    }
                }
            }
        }

        @Override
        public void onWXRevMsgNotSupport() {

        }

        @Override
        public void onWXRTokenExpireOfMsg() {
            QRomLog.w(TAG, "onWXRTokenExpireOfMsg unAuthorized!");
        }

        @Override
        public void onWXAccountChanged() {
            QRomLog.w(TAG, "onWXAccountChanged unAuthorized!");
        }

        @Override
        public void onWXGetUserInfoSuc(WeChatUserInfo info) {

        }

        @Override
        public void onWXCanGetATokenWithNewAccount(String access_token) {

        }

        @Override
        public void onAccountUpdate(String errMsg) {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onNeedRelogin(int loginType) {

        }

        @Override
        public void onFirstLoginSuccess(int loginType) {

        }
    };

    /**
     * Consumer of pendingMsgQueue. It runs for as long as the loop does, sending one reply at a
     * time.
     */
    private Thread queueThread = new Thread(new Runnable() {
        @Override
        public void run() {
            MSG msg = null;
            while (true) {
                try {
                    msg = pendingMsgQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt does not end the loop. The null only skips this send, and the
                    // thread then waits on take again.
                    msg = null;
                }

                if (msg != null) {
                    // Retry is enabled, so a reply that finds no connected watch is re-posted
                    // until its deadline.
                    sendMsgToWatch(msg, true);
                }
            }
        }
    });

    /**
     * Lazily builds the one instance. The lock on the class object ensures that concurrent first
     * calls construct it only once.
     */
    public static IWeChatPayInterface getInstance() {
        if (null == instance) { // Double-Checked-Locking
            synchronized (WatchWeChatHandlerImpl.class) {
                if (null == instance) {
                    instance = new WatchWeChatHandlerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when a type 2 or 3 message was posted to the work thread. A null message
     * or header, or any other type, returns false and nothing is posted.
     */
    public boolean handleMsgFromWatch(MSG msg) {
        QRomLog.d(TAG, "handleMsgFromWatch");
        boolean result = false;
        if (msg != null && msg.stMsgHeader != null) {
            QRomLog.d(TAG, JceStruct.toDisplaySimpleString(msg));

            // Turns the relative timeout into an absolute deadline. For example, lTimeoutMillis
            // 5000 received at time T gives T+5000. Every later step and retry compares against
            // this.
            msg.stMsgHeader.lTimeoutAtMillis = System.currentTimeMillis() + msg.stMsgHeader.lTimeoutMillis;

            // Types 2 and 3 both go through the binding path. Only type 2 is answered later in
            // dispatchRPCMsgFromWatch.
            switch (msg.stMsgHeader.stType) {
                case 3:
                case 2: {
                    Message workMsg = new Message();
                    workMsg.what = DISPATCH_MSG_FROM_WATCH;
                    workMsg.obj = msg;
                    result = workHandler.sendMessage(workMsg);
                }
                break;
                default:
                    QRomLog.e(TAG, "Msg type not support");
            }
        } else {
            QRomLog.e(TAG, "msg or msgHeader is null");
        }
        return result;
    }

    /**
     * Callers read this under serviceLock so that the check and any bind or unbind that follows
     * stay consistent.
     */
    private final SERVICE_STATE getServiceState() {
        return serviceState;
    }

    /**
     * Writes the state and the binder together. Every call site here holds serviceLock, and each
     * state other than BOUND passes null.
     */
    private final void setServiceState(SERVICE_STATE state, IWeChatPayService binderIPC) {
        QRomLog.d(TAG, "setServiceStateLocked state from " + serviceState + " to " + state);
        serviceState = state;
        binder = binderIPC;
    }

    /**
     * The caller must hold serviceLock. BIND_AUTO_CREATE starts the service if needed, and
     * onServiceConnected later moves the state to BOUND.
     */
    private final void bindServiceLocked() {
        QRomLog.d(TAG, "bindServiceLocked tid:" + Thread.currentThread().getId());
        boolean bindOk = GlobalObj.g_appContext.bindService(new Intent("com.target.cmd.service")
                .setPackage("com.alvalin.wechatpay.phoneside"), serviceConnection, Context.BIND_AUTO_CREATE);
        if (bindOk) {
            setServiceState(SERVICE_STATE.BINDING, null);
            // If onServiceConnected has not arrived within 3 s, the BIND_SERVICE_TIMEOUT case
            // unbinds and resets the state to UNBOUND.
            workHandler.sendEmptyMessageDelayed(BIND_SERVICE_TIMEOUT, BIND_COMMAND_TIME_LIMITED_MS);
        } else {
            setServiceState(SERVICE_STATE.ERROR, null);
        }
    }

    /**
     * Takes serviceLock itself. The lock is reentrant, so a call from inside a synchronized block
     * is also allowed.
     */
    private final void unbindServiceLocked() {
        QRomLog.d(TAG, "unbindService tid:" + Thread.currentThread().getId());

        synchronized (serviceLock) {
            // Only a bound service is released. A bind still in progress is left for the bind
            // timeout, and the other states need no unbind here.
            if (getServiceState() == SERVICE_STATE.BOUND) {
                GlobalObj.g_appContext.unbindService(serviceConnection);
                setServiceState(SERVICE_STATE.UNBOUND, null);
            } else if (getServiceState() == SERVICE_STATE.BINDING) {
                return;
            }
        }
    }


    //手表请求，此线程在工作线程
    private final boolean dispatchRPCMsgFromWatch(MSG msg) {
        QRomLog.d(TAG, "dispatchRPCMsgFromWatch");
        boolean result = false;
        // A message past its deadline is dropped without any reply. For example, a deadline of
        // T+5000 that is reached only at T+6000, after bind retries and queueing, sends nothing
        // back.
        if (msg.stMsgHeader.lTimeoutAtMillis < System.currentTimeMillis()) {
            QRomLog.d(TAG, "Already Timeout seq " + msg.stMsgHeader.lId);
        } else {
            switch (msg.stMsgHeader.stType) {
                case 2:
                    result = handleRPCMsgFromWatch(msg);
                    break;
                // Type 3 is accepted but nothing is done and nothing is sent, so result stays
                // false.
                case 3:
                    break;
                default:
                    QRomLog.e(TAG, "dispatchRPCMsgFromPhone with a wrong type: " + msg.stMsgHeader.stType);
            }
            QRomLog.d(TAG, "dispatchRPCMsgFromWatch end");
            QRomLog.d(TAG, JceStruct.toDisplaySimpleString(msg));
        }

        return result;
    }

    /**
     * Wraps the bytes for decoding, with the server encoding set to UTF-8 so that string fields
     * read as UTF-8.
     */
    private static JceInputStream parseJceStream(byte[] data) {
        JceInputStream jis = new JceInputStream(data);
        jis.setServerEncoding("UTF8");
        return jis;
    }

    /**
     * Returns true when the method's reply will be sent later by another path, or false so that
     * handleRPCMsgFromWatch answers synchronously. Only method 207 takes the asynchronous path.
     */
    private boolean handleAsyncRPC(MSG msg) {
        QRomLog.d(TAG, "handAsyncRPC");
        boolean result = true;
        MSG_RPC rpcReq = new MSG_RPC();
        // Decodes the body again into a separate MSG_RPC. The caller's decoded copy is not shared.
        rpcReq.readFrom(parseJceStream(msg.vByteBody));
        rpcReq.stOutParams = new MSG_RPC_PARAMS();
        switch (rpcReq.eMethod) {
            case 207:
                result = checkWeChatLogin(msg, rpcReq);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Ends a pending 207 request with state 6 by queueing the held reply. It runs when the WeChat
     * install prompt is confirmed or cancelled and when the authorisation is cancelled. With
     * nothing held, it only logs.
     */
    public void sendAssociationWeChatError() {
        synchronized (pendingLoginLock) {
            if (pendingWeChatLoginMsg != null) {
                pendingWeChatLoginMsg.stMsgHeader.eState = 6;
                pendingMsgQueue.offer(pendingWeChatLoginMsg);
                pendingWeChatLoginMsg = null;
            } else {
                QRomLog.w(TAG, "sendAssociationWeChatError  mWeChatLoginMsg is null ");
            }
        }
    }


    /**
     * Starts the WeChat authorisation, then prepares the reply and holds it. The reply is sent
     * only through onWXGetAccessTokenResult with bSuc true (state 7) or through
     * sendAssociationWeChatError (state 6). It always returns true, so no synchronous reply is
     * sent.
     */
    private boolean checkWeChatLogin(MSG msg, MSG_RPC rpcReq) {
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
                //授权确认 手机登录授权过程回复消息需要经过微信的授权回调
            }

            @Override
            public void onWXAuthCancel() {
                sendAssociationWeChatError();
            }
        });
        // The reply header is filled in now, but the message is only held here and reaches the
        // watch later.
        msg.stMsgHeader.eState = 7;
        msg.stMsgHeader.stOrientation = 3;

        // Re-encodes the request with its empty out params as the reply body.
        msg.vByteBody = rpcReq.toByteArray("UTF8");
        synchronized (pendingLoginLock) {
            // A later 207 request replaces a message still held here, and only the newest one is
            // released.
            pendingWeChatLoginMsg = msg;
        }
        return true;
    }

    //处理手表发起的请求
    private boolean handleRPCMsgFromWatch(MSG msg) {
        QRomLog.d(TAG, "handleRPCMsgFromWatch");
        boolean result = true;

        // A valid request needs type 2, orientation 2 and a body. Anything else returns false and
        // gets no reply.
        if (msg.stMsgHeader.stType != 2
                || msg.stMsgHeader.stOrientation != 2
                || msg.vByteBody == null) {
            QRomLog.e(TAG, "Msg error: " + JceStruct.toDisplaySimpleString(msg));
            result = false;
        } else {
            MSG_RPC rpcReq = new MSG_RPC();
            // Decodes the body with the in params and gives it fresh empty out params, which the
            // dispatchRPC helpers fill.
            rpcReq.readFrom(parseJceStream(msg.vByteBody));
            rpcReq.stOutParams = new MSG_RPC_PARAMS();
            // For method 207 handleAsyncRPC has already held the reply, so this block is skipped.
            if (!handleAsyncRPC(msg)) {
                int retCode = dispatchRPC(rpcReq.eMethod, rpcReq.stInParams, rpcReq.stOutParams);
                // The helper's return code becomes the reply state, and orientation 3 marks the
                // message as a reply.
                msg.stMsgHeader.eState = retCode;
                msg.stMsgHeader.stOrientation = 3;
                // The body now carries the filled out params back to the watch.
                msg.vByteBody = rpcReq.toByteArray("UTF8");

                pendingMsgQueue.offer(msg);
            }
        }
        return result;
    }

    /**
     * Maps method ids 200 to 206 to helpers. Method 207 never gets here, because handleAsyncRPC
     * returns true for it. An unknown id returns 3.
     */
    private int dispatchRPC(int methodId, MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "handleRPC  method id:" + methodId);
        int retCode;
        // Returns 5 without calling any helper when there is no out params object to fill.
        if (outParams == null) {
            retCode = 5;
            QRomLog.e(TAG, "Out Params null is error");
        } else {
            switch (methodId) {
                case 205:
                    retCode = authConfirm(inParams, outParams);
                    break;
                case 204:
                    retCode = deAuth(inParams, outParams);
                    break;
                case 202:
                    retCode = getPayCodes(inParams, outParams);
                    break;
                case 201:
                    retCode = getAuthState(inParams, outParams);
                    break;
                case 203:
                    retCode = reportDiscardedWXPayCodes(inParams, outParams);
                    break;
                case 200:
                    retCode = getAuthUrl(inParams, outParams);
                    break;
                case 206:
                    retCode = getOpenID(outParams);
                    break;
                default:
                    retCode = 3;
                    QRomLog.e(TAG, "error " + MSG_STATE.convert(retCode));
            }
        }

        return retCode;
    }

    /**
     * Shared pattern of the string helpers: return 5 when the input string is missing, return 7
     * once the service call returns, and otherwise stay at 6. A null binder, meaning the service
     * is not bound at call time, throws NullPointerException and also leaves 6.
     */
    private int getAuthState(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "getAuthState");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                // The service's string result becomes the reply payload in outParams.sStr.
                outParams.sStr = binder.getAuthState(inParams.sStr);
                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Same pattern as getAuthState, forwarding the input string to the service's getAuthUrl.
     */
    private int getAuthUrl(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "getAuthUrl");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                outParams.sStr = binder.getAuthUrl(inParams.sStr);
                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Same pattern as getAuthState, forwarding the input string to the service's getPayCodes.
     */
    private int getPayCodes(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "getPayCodes");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                outParams.sStr = binder.getPayCodes(inParams.sStr);
                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Same pattern as getAuthState, forwarding the input string to reportDiscardedWXPayCodes.
     */
    private int reportDiscardedWXPayCodes(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "reportDiscardedWXPayCodes");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                outParams.sStr = binder.reportDiscardedWXPayCodes(inParams.sStr);
                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Takes no input, so it has no 5 case. It returns 7 once getOpenId returns and 6 if the call
     * throws or the binder is null.
     */
    private int getOpenID(MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "getOpenID");
        int retCode = 6;

        try {
            outParams.sStr = binder.getOpenId();
            retCode = 7;

        } catch (RemoteException e) {
            QRomLog.e(TAG, e.getMessage());
        } catch (NullPointerException e) {
            QRomLog.e(TAG, e.getMessage());
        }

        return retCode;
    }

    /**
     * Same pattern as getAuthState, forwarding the input string to the service's deAuth.
     */
    private int deAuth(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "deAuth");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                outParams.sStr = binder.deAuth(inParams.sStr);
                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Same pattern as getAuthState, forwarding the input string to the service's authConfirm.
     */
    private int authConfirm(MSG_RPC_PARAMS inParams, MSG_RPC_PARAMS outParams) {
        QRomLog.d(TAG, "authConfirm");
        int retCode = 6;

        if (inParams == null || inParams.sStr == null) {
            retCode = 5;
            QRomLog.e(TAG, "IN PARAMS error");
        } else {
            Log.d(TAG, inParams.sStr);

            try {
                outParams.sStr = binder.authConfirm(inParams.sStr);

                retCode = 7;

            } catch (RemoteException e) {
                QRomLog.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                QRomLog.e(TAG, e.getMessage());
            }
        }

        return retCode;
    }

    /**
     * Android delivers these callbacks on the main thread, which is why they take serviceLock
     * before touching state the work thread reads.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            QRomLog.d(TAG, "onServiceDisconnected tid:" + Thread.currentThread().getId());

            synchronized (serviceLock) {
                // After a disconnect, the state is UNBOUND with no binder, so the next dispatch
                // calls bindServiceLocked again.
                setServiceState(SERVICE_STATE.UNBOUND, null);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            QRomLog.d(TAG, "onServiceConnected tid:" + Thread.currentThread().getId());

            synchronized (serviceLock) {
                // Removing the pending bind timeout keeps it from firing later. When it does run,
                // that case also skips the unbind because the state is BOUND.
                workHandler.removeMessages(BIND_SERVICE_TIMEOUT);
                setServiceState(SERVICE_STATE.BOUND, IWeChatPayService.Stub.asInterface(service));
            }
        }
    };

    /**
     * Answers the watch with state 2 and reply orientation 3 when the request cannot be served,
     * for example after 25 bind retries or in ERROR state.
     */
    private void abandonMsgFromWatch(MSG msg) {
        QRomLog.d(TAG, "abandonMsgFromWatch");
        if (msg != null) {
            QRomLog.d(TAG, JceStruct.toDisplaySimpleString(msg));

            msg.stMsgHeader.eState = 2;
            msg.stMsgHeader.stOrientation = 3;

            // false only skips the retry when no watch is connected. A send that reaches MsgSender
            // and then fails or is lost is still re-posted through resendMsgToWatch.
            sendMsgToWatch(msg, false);
        }
    }

    /**
     * With no connected device, a retry is scheduled only while toRetry is set and the deadline
     * has not passed. Failed or lost sends are re-posted through resendMsgToWatch until the
     * deadline.
     */
    private void sendMsgToWatch(final MSG msg, boolean toRetry) {
        QRomLog.d(TAG, "sendMsgToWatch");
        Device device = DevMgr.getInstance().connectedDev();
        if (device == null) {
            QRomLog.e(TAG, "sendMsgToWatch bluetooth disconnected");
            QRomLog.e(TAG, "sendMsgToWatch failed:" + JceStruct.toDisplaySimpleString(msg));
            // Retry needs all three conditions: the flag, a non-null message and a deadline not
            // yet passed. Otherwise the message is dropped after logging.
            if (toRetry && msg != null && msg.stMsgHeader.lTimeoutAtMillis >= System.currentTimeMillis()) {
                QRomLog.e(TAG, "auto retry after 1s");
                resendMsgToWatch(msg);
            } else {
                QRomLog.e(TAG, "timeout, so igonre this msg");
            }
        } else {
            // Each outcome reported as unsuccessful, whether onSendResult with suc false or
            // onLost, is re-posted through resendMsgToWatch.
            MsgSender.getInstance().sendCmd(device, 9094, msg, new MsgSender.MsgSendCallBack() {
                @Override
                public void onSendResult(boolean suc, long seq) {
                    if (suc) {
                        QRomLog.d(TAG, "sendMsgToWatch succeed:" + JceStruct.toDisplaySimpleString(msg));
                    } else {
                        QRomLog.e(TAG, "sendMsgToWatch failed:" + JceStruct.toDisplaySimpleString(msg));
                        resendMsgToWatch(msg);
                    }
                }

                @Override
                public void onLost(int err, long seq) {
                    QRomLog.e(TAG, "sendMsgToWatch failed:" + JceStruct.toDisplaySimpleString(msg));
                    resendMsgToWatch(msg);
                }
            });
        }
    }

    /**
     * Runs again on the work thread after 1 s and re-enters sendMsgToWatch with retry enabled;
     * a message past its deadline is dropped.
     */
    private void resendMsgToWatch(MSG msg) {
        // The deadline bounds the retries. With a deadline 5000 ms after receipt, re-posts 1 s
        // apart stop after about five attempts, once the deadline has passed.
        if (msg.stMsgHeader.lTimeoutAtMillis < System.currentTimeMillis()) {
            QRomLog.e(TAG, "timeout, so igonre this msg");
            return;
        }
        Message workMsg = new Message();
        workMsg.what = DISPATCH_MSG_FROM_WATCH_DELAY;
        workMsg.obj = msg;
        workHandler.sendMessageDelayed(workMsg, RETRY_AGAIN_TIME_MS);
    }

    @Override
    public boolean isWeChatPayOpened() {
        // The flag defaults to false and is removed after a successful server de-authorisation.
        return PrefsUtils.getBoolean(GlobalObj.g_appContext, "wechat_auth", false);
    }

    @Override
    public void cancelWeChatPaymentAuthorization(final OnDeAuthWeChatPayListener listener) {
        QRomLog.e(TAG, "cancelWeChatPaymentAuthorization ");
        // With payment already off and a listener present, success is posted at once and the
        // server is not contacted.
        if (!isWeChatPayOpened() && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } else {
            // The stored user info is sent to the server as the de-authorisation request. With no
            // request built, no server call is made and failure is reported. A null listener is
            // not called.
            DeAuthReq deAuthReq = new Gson().fromJson(PrefsUtils.getString(GlobalObj.g_appContext, "wechatpay_user_infor", ""), DeAuthReq.class);
            if (deAuthReq != null) {
                // OkHttp runs these callbacks off the main thread. Each listener call is posted to
                // mainHandler.
                ServerApi.getInstance().cancelAuthAsync(deAuthReq, new Callback() {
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
                        // Only resultCode 0 clears the stored authorisation and user info and sets
                        // wechat_pay_first_intent back to true. Other codes and HTTP statuses
                        // report failure. All
                        // listener calls are posted to the main thread.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so this path does not
                            // need to close the response explicitly.
                            String data = response.body().string();
                            DeAuthRsp deAuthRsp = new Gson().fromJson(data, DeAuthRsp.class);
                            if (deAuthRsp.resultCode == 0) {
                                PrefsUtils.remove(GlobalObj.g_appContext, "wechat_auth");
                                //清楚用户信息
                                PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");
                                //告诉微信客户端 以及手表端清楚绑定关系
                                WeChatPayAuthManager.getInstance().saveAuthStatus(false);
                                // The first-intent flag is reset to true.
                                PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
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
                            // Closes the unread response, then reuses the onFailure path so that a
                            // non-2xx status reports failure the same way as a network error.
                            response.close();
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            } else if (listener != null) {
                // No request could be built from the stored user info, so failure is posted
                // without any server call.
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
