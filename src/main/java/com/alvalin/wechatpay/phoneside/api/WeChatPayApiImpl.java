/*
 * Binder stub for the WeChat pay AIDL service. Each call logs, forwards the request string to the
 * ServerApi singleton and returns its raw JSON response. getAuthState and deAuth also parse that
 * response with Gson and update the shared preferences "wechat_auth", "wechatpay_user_infor" and
 * "wechat_pay_first_intent", which the activities read. getOpenId reads from AccountManager
 * instead of the server.
 */
package com.alvalin.wechatpay.phoneside.api;

import com.google.gson.Gson;
import com.alvalin.service.wechat.aidl.IWeChatPayService;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayAuthManager;
import com.alvalin.wechatpay.phoneside.network.ServerApi;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import qrom.component.log.QRomLog;

import wechatpay.DeAuthRsp;
import wechatpay.QueryAuthRsq;

public class WeChatPayApiImpl extends IWeChatPayService.Stub implements WeChatPayApi {

    private static final String TAG = "WeChatPayApiImpl";

    @Override
    public String authConfirm(String req) {
        QRomLog.d(TAG, "authConfirm");
        return ServerApi.getInstance().confirmAuth(req);
    }

    @Override
    public String getAuthState(String req) {
        QRomLog.d(TAG, "getAuthState");
        String resultJsonStr = ServerApi.getInstance().queryAuth(req);
        Gson gson = new Gson();
        QueryAuthRsq rsq = gson.fromJson(resultJsonStr, QueryAuthRsq.class);
        // resultCode 0 marks the user authorised and stores the request string as user info. −1
        // clears the flag and tells WeChatPayAuthManager. Any other code changes nothing locally.
        if (rsq.resultCode == 0) {
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_auth", true);
            // 本地保存授权用户信息
            PrefsUtils.putString(GlobalObj.g_appContext, "wechatpay_user_infor", req);
        } else if(rsq.resultCode == -1) {
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_auth", false);
            WeChatPayAuthManager.getInstance().saveAuthStatus(false);
        }
        return resultJsonStr;
    }

    @Override
    public String getPayCodes(String req) {
        QRomLog.d(TAG, "getPayCodes");
        return ServerApi.getInstance().getPayQr(req);
    }

    @Override
    public String deAuth(String req) {
        QRomLog.d(TAG, "deAuth");
        // Only resultCode 0 changes the three preferences; the raw response is returned either
        // way.
        String rsp = ServerApi.getInstance().cancelAuth(req);
        Gson gson = new Gson();
        DeAuthRsp authRsp = gson.fromJson(rsp, DeAuthRsp.class);
        // 解除授权返回0取消授权成功
        if (authRsp.resultCode == 0) {
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_auth", false);
            // 清空当前授权信息
            PrefsUtils.remove(GlobalObj.g_appContext, "wechatpay_user_infor");
            // 恢复首次开通标记
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
        }
        return rsp;
    }

    @Override
    public String reportDiscardedWXPayCodes(String req) {
        QRomLog.d(TAG, "reportDiscardedWXPayCodes");
        return ServerApi.getInstance().reportQr(req);
    }

    @Override
    public String getAuthUrl(String req) {
        QRomLog.d(TAG, "getAuthUrl");
        return ServerApi.getInstance().getAuthUrl(req);
    }

    @Override
    public String getOpenId() {
        QRomLog.d(TAG, "getWeChatOpenID");
        String openId = null;
        // Returns null when the WeChat RToken has expired, and the stored open id otherwise.
        if (AccountManager.getInstance().isWXMsgRTokenExpire()) {
            QRomLog.w(TAG, "checkBeforeOpenWechatSettingDetailUi wechat RToken expired");
        } else {
            openId = AccountManager.getInstance().getWechatOpenId();
        }
        return openId;
    }
}
