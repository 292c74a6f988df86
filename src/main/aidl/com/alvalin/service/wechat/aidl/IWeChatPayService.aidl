package com.alvalin.service.wechat.aidl;

// 微信支付手机侧服务，手表请求经由此接口转发到后台
interface IWeChatPayService {
    String getOpenId();
    String authConfirm(String req);
    String getAuthState(String req);
    String getPayCodes(String req);
    String reportDiscardedWXPayCodes(String req);
    String deAuth(String req);
    String getAuthUrl(String req);
}
