/*
 * Test screen that pretends to be the watch: each public method taking a View builds one request
 * with ProtocolParams and hands it to WeChatPayRtosDevice.handleMsgFromWatch. This drives the
 * phone-side handling without a real device.
 */
package com.alvalin.wechatpay.phoneside.activity;

import android.app.TwsActivity;
import android.os.Bundle;
import android.view.View;

import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice;
import com.alvalin.wechatpay.phoneside.helper.ProtocolParams;
import com.alvalin.wechatpay.phoneside.helper.RsaKeyHelper;
import com.alvalin.wechatpay.phoneside.util.RsaCipher;

/**
 * 模拟手表发出请求的测试页面
 */
public class ProxyTestActivity extends TwsActivity {

    private WeChatPayRtosDevice client = WeChatPayRtosDevice.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().setTitle("微信支付Service测试");
        setContentView(R.layout.test_server_layout);
    }

    /**
     * Sends the open id query, whose request body is empty.
     */
    public void get_open_id(View v) {
        client.handleMsgFromWatch(ProtocolParams.buildGetOpenIdMessage());

    }

    /**
     * Sends the associate-WeChat request built by ProtocolParams.
     */
    public void associate_wechat(View v) {
        client.handleMsgFromWatch(ProtocolParams.buildAssociateWeChatMessage());
    }

    public void get_auth_state(View v) {
        client.handleMsgFromWatch(ProtocolParams.buildQueryAuthMessage());
    }

    public void get_auth_url(View v) {
        // Sends the auth request built by ProtocolParams.
        client.handleMsgFromWatch(ProtocolParams.buildAuthMessage());

    }

    public void auth_confirm(View v) {
        client.handleMsgFromWatch(ProtocolParams.buildAuthConfirmMessage());
    }

    public void pull_codes(View v) {
    	 // The pull-codes request needs an RSA public key; if RsaKeyHelper returns null, nothing
    	 // is sent and the tap has no effect.
    	 RsaCipher rsa = RsaKeyHelper.createPublicKey();
    	 if(rsa!=null){
    		 // Goes through getInstance() again rather than the client field.
    		 WeChatPayRtosDevice.getInstance().handleMsgFromWatch(ProtocolParams.buildPullCodesMessageDefault(rsa));
    	 }
    }

    public void deauth(View v) {
        client.handleMsgFromWatch(ProtocolParams.buildDeAuthMessage());
    }

}
