/*
 * Turns pay-service responses received on the phone into writes to a connected device through the
 * BLE protocol object. sendMessage routes each message by its methodId to a handler. The handler
 * parses the JSON response with Gson and maps its result code to one of four outcomes: a device
 * error number, an auth or relevancy flag, an auth URL, or a batch of decrypted pay codes. It then
 * queues the matching protocol write on the main-thread handler. payCodes keeps the last decoded
 * batch plus its expiry text. When the device is authorised, syncPayStatus also checks how many
 * codes the device has left, and below 5 it clears them and requests new ones.
 */
package com.alvalin.wechatpay.phoneside.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.alvalin.SmartBle;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.model.pay.Payment;
import com.alvalin.wechatpay.phoneside.message.PhoneSideMessage;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.helper.RsaKeyHelper;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.alvalin.wechatpay.phoneside.util.RsaCipher;
import com.alvalin.wechatpay.phoneside.util.ToastUtil;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.util.NetworkUitls;
import com.tencent.tws.util.TextUtils;
import com.tencent.tws.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

import wechatpay.AuthRsp;
import wechatpay.DeAuthRsp;
import wechatpay.PullCodesRsp;
import wechatpay.QueryAuthRsq;

public class WeChatPayBleSender {
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share one sender,
     * one handler and one payCodes list.
     */
    private static WeChatPayBleSender instance;
    private AuthCallback authCallback;
    /**
     * Every protocol write is posted here, so writes run on the main looper in the order they were
     * posted, whatever thread called in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the result of the latest successful pay-code batch: the 18-character codes, followed
     * by one expiry string. It is cleared at the start of every handlePayCodes call.
     */
    private List<String> payCodes = new ArrayList<>();

    /**
     * Posted by syncPayStatus when the device is authorised. It asks the device how many pay codes
     * it still holds and, when that is below 5 (for example 4), calls cleanPayCodes. A failed read
     * is only logged.
     */
    private Runnable leftCountReader = new Runnable() {
        public void run() {
            QRomLog.d("WeChatPayBleSender", "readPayCodeLeftNum now...");
            SmartBle.getInstance().getProtocal().readPayCodeLeftNum().success(new SuccessCallback<Integer>() {
                public void onSuccess(Integer leftNum) {
                    QRomLog.d("WeChatPayBleSender", "readPayCodeLeftNum成功！剩余支付码数量: " + leftNum);
                    if (leftNum < 5) {
                        WeChatPayBleSender.this.cleanPayCodes();
                    }
                }
            }).fail(new FailCallback() {
                public void onFail(Throwable e) {
                    QRomLog.d("WeChatPayBleSender", "readPayCodeLeftNum失败", e);
                }
            });
        }
    };
    /**
     * Captured once when the singleton is built; leftCountReader and cleanPayCodes instead fetch
     * the protocol from SmartBle at the moment they run.
     */
    private IPaceProtocal protocal = SmartBle.getInstance().getProtocal();

    /**
     * Tells a screen that the query-auth step returned result 0; it is called before the
     * authorised flag is written to the device.
     */
    public interface AuthCallback {
        void onCleared();
    }

    private WeChatPayBleSender() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists.
     */
    public static WeChatPayBleSender getInstance() {
        if (instance == null) {
            synchronized (WeChatPayBleSender.class) {
                if (instance == null) {
                    instance = new WeChatPayBleSender();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so a holder sees it emptied and refilled by later
     * pay-code responses.
     */
    public List<String> getPayCodes() {
        return this.payCodes;
    }

    public boolean sendMessage(PhoneSideMessage message) {
        return dispatchMessage(message);
    }

    /**
     * Rejects a null message and one with an empty request or response string. Otherwise it routes
     * by methodId: 1 relevancy, 2 query auth, 3 auth, 5 pay codes, 6 de-auth. Id 7 and any other
     * id, such as 4, are logged and give false.
     */
    private boolean dispatchMessage(PhoneSideMessage message) {
        boolean ret = false;
        if (message == null || TextUtils.isEmpty(message.getReqStr()) || TextUtils.isEmpty(message.rspStr)) {
            QRomLog.e("WeChatPayBleSender", "sendToTargetInner data exception: " + message);
        } else {
            QRomLog.d("WeChatPayBleSender", "sendToTargetInner methodId:" + message.methodId);
            switch (message.methodId) {
                case 1:
                    ret = handleRelevancy(message);
                    break;
                case 2:
                    ret = handleQueryAuth(message);
                    break;
                case 3:
                    ret = handleAuth(message);
                    break;
                case 5:
                    ret = handlePayCodes(message);
                    break;
                case 6:
                    ret = handleDeAuth(message);
                    break;
                case 7:
                    QRomLog.e("WeChatPayBleSender", "CMD_WECHAT_GET_OPEN_ID: Don't need to send it!!!");
                    break;
                default:
                    QRomLog.e("WeChatPayBleSender", "error method id.");
                    break;
            }
        }
        return ret;
    }

    private boolean handleQueryAuth(PhoneSideMessage message) {
        // Result codes -104, -102 and -101 become device errors 2, 3 and 1. Code 0 notifies the
        // callback and writes an authorised flag, and any other code does nothing. The method
        // returns true in every case.
        int result = new Gson().fromJson(message.rspStr, QueryAuthRsq.class).getResultCode();
        QRomLog.d("WeChatPayBleSender", "====resultCode====: " + result);
        switch (result) {
            case -104:
                sendPaymentError(2);
                break;
            case -102:
                sendPaymentError(3);
                break;
            case -101:
                sendPaymentError(1);
                break;
            case 0:
                if (this.authCallback != null) {
                    this.authCallback.onCleared();
                }
                sendAuthState(true);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean handleAuth(PhoneSideMessage message) {
        AuthRsp rsp = new Gson().fromJson(message.rspStr, AuthRsp.class);
        int result = rsp.getResultCode();
        QRomLog.d("WeChatPayBleSender", "====resultCode====: " + result);
        switch (result) {
            case -104:
                sendPaymentError(2);
                break;
            case -102:
                sendPaymentError(3);
                break;
            case -101:
                sendPaymentError(1);
                break;
            case 0:
                // On success the response carries a scan URL, which is pushed to the device as an
                // auth code. The write runs later on the handler, so this method returns true
                // before its outcome is known, and the outcome is reported only by toast and log.
                final String authUrl = rsp.getScanUrl();
                QRomLog.d("WeChatPayBleSender", "====auth_url====: " + authUrl);
                ToastUtil.show(GlobalObj.g_appContext, "正在发送授权码！");
                this.handler.post(new Runnable() {
                    public void run() {
                        WeChatPayBleSender.this.protocal.writeWechatAuthCode(0, authUrl, 0, null).fail(new FailCallback() {
                            public void onFail(Throwable e) {
                                QRomLog.d("WeChatPayBleSender", "推送微信授权码失败");
                                ToastUtil.show(GlobalObj.g_appContext, "发送授权码失败！");
                            }
                        }).success(new SuccessCallback<Void>() {
                            public void onSuccess(Void v) {
                                QRomLog.d("WeChatPayBleSender", "推送微信授权码成功");
                                ToastUtil.show(GlobalObj.g_appContext, "发送授权码成功！");
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
        return true;
    }

    private boolean handlePayCodes(PhoneSideMessage message) {
        boolean result = false;
        // Cleared first, so every response leaves the list empty unless result 0 yields codes.
        // This includes error codes and a decrypt failure.
        this.payCodes.clear();
        PullCodesRsp rsp = new Gson().fromJson(message.rspStr, PullCodesRsp.class);
        int errCode = rsp.getResultCode();
        QRomLog.d("WeChatPayBleSender", "====resultCode====: " + errCode);
        switch (errCode) {
            // Codes -108 and -1 reset the whole authorisation: the device is sent a not-authorised
            // flag, the saved status is set false, two stored preferences are removed and the
            // first-intent flag is set. Code -106 only resets the saved status and the flag, and
            // reports error 4 to the device instead of writing the auth flag.
            case -108:
            case -1:
                sendAuthState(false);
                WeChatPayAuthManager.getInstance().saveAuthStatus(false);
                PrefsUtils.remove(GlobalObj.g_appContext, "wechat_auth");
                PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");
                PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
                break;
            case -106:
                WeChatPayAuthManager.getInstance().saveAuthStatus(false);
                PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
                sendPaymentError(4);
                break;
            case -104:
                sendPaymentError(2);
                break;
            case -102:
                sendPaymentError(3);
                break;
            case -101:
                sendPaymentError(1);
                break;
            case 0:
                ArrayList<String> tempPayCodes = new ArrayList<>();
                if (rsp != null && rsp.PayCodes != null) {
                    int codesSize = rsp.PayCodes.size();
                    QRomLog.e("WeChatPayBleSender", "codesSize: " + codesSize + ", rsp.ValidPeriod: " + rsp.getValidPeriod());
                    // Each entry of PayCodes is decrypted separately with the message's cipher.
                    // One failure ends the whole batch with false, and codes from earlier entries
                    // are dropped too, because payCodes is only filled after the loop.
                    for (int chunk = 0; chunk < codesSize; chunk++) {
                        String decoded;
                        try {
                            decoded = message.cipher.decrypt(rsp.PayCodes.get(chunk));
                        } catch (Exception e) {
                            e.printStackTrace();
                            QRomLog.d("WeChatPayBleSender", "decode  error");
                            return false;
                        }
                        if (!TextUtils.isEmpty(decoded)) {
                            QRomLog.d("WeChatPayBleSender", "decode string, len: " + decoded.length());
                            // each pay code is 18 characters long
                            int length = decoded.length() / 18;
                            // length counts whole codes: 60 characters give 60 / 18 = 3 codes from
                            // characters 0 to 53, and the last 6 characters are dropped.
                            for (int i = 0; i < length; i++) {
                                String code = decoded.substring(i * 18, (i * 18) + 18);
                                QRomLog.d("WeChatPayBleSender", "==========支付码pay code========: #" + i);
                                tempPayCodes.add(code);
                            }
                        }
                    }
                }
                // When no code was decoded nothing is sent, and the method returns false even
                // though the result code was 0.
                if (!tempPayCodes.isEmpty()) {
                    this.payCodes.addAll(tempPayCodes);
                    long validPeriod = rsp.getValidPeriod();
                    // The expiry text is appended after the codes, so the last element of payCodes
                    // is not a code.
                    this.payCodes.add(TimeUtils.getTimeDayString(validPeriod));
                    // Up to 15 payments are built, taken in order from the first decrypted
                    // codes.
                    final Payment[] payments = new Payment[Math.min(15, tempPayCodes.size())];
                    // With 20 decoded codes the device receives 15 payments, while payCodes still
                    // holds all 20 plus the expiry string.
                    for (int i = 0; i < payments.length; i++) {
                        payments[i] = new Payment();
                        QRomLog.d("WeChatPayBleSender", "send payment #" + i);
                        payments[i].setPaymentCode(tempPayCodes.get(i).getBytes());
                    }
                    ToastUtil.show(GlobalObj.g_appContext, "正在发送支付码给手表/手环...");
                    // getValidPeriod is divided by 1000 for the write, so 300000 becomes 300. The
                    // undivided value is what TimeUtils formats for payCodes.
                    final int validSeconds = (int) (rsp.getValidPeriod() / 1000);
                    this.handler.post(new Runnable() {
                        public void run() {
                            // The progress callback ignores per-step progress and only logs the
                            // speed reported at the end. On success a broadcast with
                            // action.PAY_CODE is sent from the app context.
                            WeChatPayBleSender.this.protocal.writePayment(1, payments, validSeconds, 0, new IPaceProtocal.IProgress() {
                                public void onProgress(int i, int j) {
                                }

                                public void onEnd(int speed) {
                                    QRomLog.d("WeChatPayBleSender", "发送支付码speed " + speed + " bytes per Second");
                                }
                            }).success(new SuccessCallback<Void>() {
                                public void onSuccess(Void v) {
                                    QRomLog.d("WeChatPayBleSender", "发送支付码成功");
                                    ToastUtil.show(GlobalObj.g_appContext, "发送支付码成功！");
                                    GlobalObj.g_appContext.sendBroadcast(new Intent("action.PAY_CODE"));
                                }
                            }).fail(new FailCallback() {
                                public void onFail(Throwable e) {
                                    QRomLog.d("WeChatPayBleSender", "发送支付码失败 " + e.toString());
                                    ToastUtil.show(GlobalObj.g_appContext, "发送支付码失败！");
                                }
                            });
                        }
                    });
                    result = true;
                }
                return result;
            default:
                break;
        }
        // Error codes and unknown result codes return true; only result 0 can return false.
        return true;
    }

    private boolean handleDeAuth(PhoneSideMessage message) {
        // This handler returns false for every result code. Result 0 writes a not-authorised flag
        // to the device, and the error codes map as they do in the other handlers.
        boolean result = false;
        int errCode = new Gson().fromJson(message.rspStr, DeAuthRsp.class).getResultCode();
        QRomLog.d("WeChatPayBleSender", "====resultCode====: " + errCode);
        switch (errCode) {
            case -104:
                sendPaymentError(2);
                break;
            case -102:
                sendPaymentError(3);
                break;
            case -101:
                sendPaymentError(1);
                break;
            case 0:
                sendAuthState(false);
                break;
            default:
                break;
        }
        return result;
    }

    private boolean handleRelevancy(PhoneSideMessage message) {
        String res = message.rspStr;
        QRomLog.d("WeChatPayBleSender", "res: " + res);
        // Only the exact string suc counts as relevant. Any other text writes false, including the
        // same word in different case.
        if (TextUtils.isEmpty(res) || !res.equals("suc")) {
            sendRelevancyState(false);
        } else {
            sendRelevancyState(true);
        }
        return true;
    }

    /**
     * Only one callback is held, so a new one replaces the old. clearAuthCallback drops it, and
     * handleQueryAuth then skips the notification.
     */
    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
    }

    public void clearAuthCallback() {
        this.authCallback = null;
    }

    /**
     * Queues a write of the authorised flag. The outcome is only logged, and the caller gets no
     * result.
     */
    public void sendAuthState(final boolean authed) {
        this.handler.post(new Runnable() {
            public void run() {
                WeChatPayBleSender.this.protocal.writeWechatAuth(authed).success(new SuccessCallback<Void>() {
                    public void onSuccess(Void v) {
                        QRomLog.d("WeChatPayBleSender", "发送授权状态成功!!! 授权状态：" + authed);
                    }
                }).fail(new FailCallback() {
                    public void onFail(Throwable result) {
                        QRomLog.e("WeChatPayBleSender", "writeWechatAuth status fail!!!", result);
                    }
                });
            }
        });
    }

    /**
     * Same pattern as sendAuthState, for the relevancy flag.
     */
    public void sendRelevancyState(final boolean relevant) {
        this.handler.post(new Runnable() {
            public void run() {
                WeChatPayBleSender.this.protocal.writeWechatRelevancy(relevant).success(new SuccessCallback<Void>() {
                    public void onSuccess(Void v) {
                        QRomLog.d("WeChatPayBleSender", "发送关联状态成功!!! 关联状态：" + relevant);
                    }
                }).fail(new FailCallback() {
                    public void onFail(Throwable result) {
                        QRomLog.e("WeChatPayBleSender", "writeWechatRelevancy fail!!!", result);
                    }
                });
            }
        });
    }

    /**
     * Writes both flags in one call. When authed is true, the left-count check is posted after it
     * on the same handler, so it starts only after the status write has been issued, though not
     * necessarily finished.
     */
    public void syncPayStatus(final boolean authed, final boolean relevant) {
        QRomLog.d("WeChatPayBleSender", "=================abc syncWechatPayStatus======auth: " + authed + ", relevancy: " + relevant);
        this.handler.post(new Runnable() {
            public void run() {
                WeChatPayBleSender.this.protocal.writeWechatStatus(authed, relevant).success(new SuccessCallback<Void>() {
                    public void onSuccess(Void v) {
                        QRomLog.d("WeChatPayBleSender", "同步关联和授权状态成功!!! 关联和授权状态：" + relevant + "," + authed);
                    }
                }).fail(new FailCallback() {
                    public void onFail(Throwable result) {
                        QRomLog.e("WeChatPayBleSender", "同步关联和授权状态失败!!!", result);
                    }
                });
            }
        });
        // An authorised watch is checked for the pay codes it has left, and refilled below 5.
        if (authed) {
            this.handler.post(this.leftCountReader);
        }
    }

    /**
     * Does nothing while offline. Otherwise it asks the device to clear its codes. Once that
     * succeeds, it builds a public-key cipher and hands a default pull-codes request to
     * WeChatPayRtosDevice. If the clear fails or no cipher is built, nothing further happens.
     */
    private void cleanPayCodes() {
        if (NetworkUitls.isNetworkConnected()) {
            this.handler.post(new Runnable() {
                public void run() {
                    SmartBle.getInstance().getProtocal().writeCleanPayCode().success(new SuccessCallback<Void>() {
                        public void onSuccess(Void v) {
                            RsaCipher cipher = RsaKeyHelper.createPublicKey();
                            if (cipher != null) {
                                WeChatPayRtosDevice.getInstance().handleMsgFromWatch(ProtocolParams.buildPullCodesMessageDefault(cipher));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The error number is written without success or failure callbacks, so a failed write goes
     * unnoticed here.
     */
    private void sendPaymentError(final int errorCode) {
        this.handler.post(new Runnable() {
            public void run() {
                WeChatPayBleSender.this.protocal.writeWechatPaymentError(errorCode);
            }
        });
    }
}
