/*
 * Each service instance builds one WeChatPayApiImpl and returns that same binder to every bind,
 * whatever the intent holds.
 */
package com.alvalin.wechatpay.phoneside.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alvalin.wechatpay.phoneside.api.WeChatPayApiImpl;

/**
 * 微信支付手机侧服务，以action com.target.cmd.service 绑定，返回IWeChatPayService
 */
public class WeChatPayService extends Service {

    private final WeChatPayApiImpl wechatPayApi = new WeChatPayApiImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return wechatPayApi;
    }
}
