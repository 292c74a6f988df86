// Stand-in for the TWS account's WeChat Pay interface, which the host's device manager calls.
package com.tencent.tws.phoneside.account.wechat;

public interface IWeChatPayInterface {
    boolean isWeChatPayOpened();

    void cancelWeChatPaymentAuthorization(OnDeAuthWeChatPayListener listener);
}
