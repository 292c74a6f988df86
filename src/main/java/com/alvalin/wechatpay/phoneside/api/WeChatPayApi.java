package com.alvalin.wechatpay.phoneside.api;

import android.os.RemoteException;

/**
 * 微信支付手机侧接口
 */
public interface WeChatPayApi {

    /**
     * 获取OpenId命令
     */
    public String getOpenId() throws RemoteException;

    /**
     * 确认授权
     * @param req
     */
    public String authConfirm(String req) throws RemoteException;

    /**
     * 获取微信授权结果
     * @param req
     * @return
     */
    public String getAuthState(String req) throws RemoteException;

    /**
     * 获取付款码
     */
    public String getPayCodes(String req) throws RemoteException;

    /**
     * 取消授权
     * @param req 请求参数
     * @return 取消授权结果
     */
    public String deAuth(String req) throws RemoteException;

    /**
     * Returns the server's raw reply for an authorization URL request; the request string is
     * forwarded unchanged.
     */
    public String getAuthUrl(String req) throws RemoteException;
}
