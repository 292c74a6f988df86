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
     * @param String
     */
    public String authConfirm(String String) throws RemoteException;

    /**
     * 获取微信授权结果
     * @param String
     * @return
     */
    public String getAuthState(String String) throws RemoteException;

    /**
     * 获取付款码
     */
    public String getPayCodes(String String) throws RemoteException;

    /**
     * 取消授权
     * @param String 请求参数
     * @return 取消授权结果
     */
    public String deAuth(String String) throws RemoteException;

    /**
     * Returns the server's raw reply for an authorization URL request; the request string is
     * forwarded unchanged.
     */
    public String getAuthUrl(String String) throws RemoteException;
}
