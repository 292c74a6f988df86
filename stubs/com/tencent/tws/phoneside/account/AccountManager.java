// Stand-in for the TWS account service (a sign-in service): a WeChat account that the host signs in,
// and a WeChat authorization whose outcome the host gives later, delivered on the main thread.
package com.tencent.tws.phoneside.account;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager {
    private static AccountManager instance;
    private final List<IAccountObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String wechatOpenId;
    private volatile boolean rTokenExpired;
    private IWXAuthStateListener pendingAuth;
    private long reqId;

    public interface IAccountObserver {
        void onNeedRelogin(int reasonType);

        void onQQRefreshToken();

        void onQQLoginFail(String msg);

        void onFirstLoginSuccess(int market);

        void onAccountUpdate(String accountName);

        void onLogout();

        void onWXGetAccessTokenResult(long lReqId, boolean bSuc);

        void onWXRevMsgNotSupport();

        void onWXRTokenExpireOfMsg();

        void onWXCanGetATokenWithNewAccount(String acc);

        void onWXGetUserInfoSuc(WeChatUserInfo userInfo);

        void onWXAccountChanged();
    }

    public interface IWXAuthStateListener {
        void onWXInstallConfirm();

        void onWXInstallCancel();

        void onWXAuthConfirm();

        void onWXAuthCancel();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void addAccountObserver(IAccountObserver observer) {
        observers.add(observer);
    }

    public boolean isWXMsgRTokenExpire() {
        return rTokenExpired;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    /** Returns at once; the outcome comes from the host's confirmWechatAuth or cancelWechatAuth. */
    public synchronized void startWechatAuthForPay(IWXAuthStateListener listener) {
        pendingAuth = listener;
    }

    /** Host side: WeChat is open and waits for the person. */
    public synchronized boolean isWechatAuthPending() {
        return pendingAuth != null;
    }

    /** Host side: a WeChat account is signed in (null signs out). */
    public void signInWechat(String openId) {
        wechatOpenId = openId;
        rTokenExpired = false;
    }

    /** Host side: the WeChat refresh token expires. */
    public void expireRToken() {
        rTokenExpired = true;
    }

    /** Host side: the person confirms in WeChat; the token for openId then arrives. */
    public synchronized void confirmWechatAuth(final String openId) {
        final IWXAuthStateListener listener = pendingAuth;
        final long id = ++reqId;
        pendingAuth = null;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onWXAuthConfirm();
            }
            signInWechat(openId);
            for (IAccountObserver observer : observers) {
                observer.onWXGetAccessTokenResult(id, true);
            }
        });
    }

    /** Host side: the person cancels in WeChat. */
    public synchronized void cancelWechatAuth() {
        final IWXAuthStateListener listener = pendingAuth;
        pendingAuth = null;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onWXAuthCancel();
            }
        });
    }
}
