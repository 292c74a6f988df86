// Stand-in for the TWS account's de-authorization listener.
package com.tencent.tws.phoneside.account.wechat;

public interface OnDeAuthWeChatPayListener {
    void onSuccess();

    void onFail();
}
