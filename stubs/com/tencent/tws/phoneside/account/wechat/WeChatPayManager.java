// Stand-in for the TWS account's WeChat Pay manager: holds the implementation the module sets,
// through which the host's device manager calls it.
package com.tencent.tws.phoneside.account.wechat;

public class WeChatPayManager {
    private static final WeChatPayManager instance = new WeChatPayManager();
    private volatile IWeChatPayInterface impl;

    public static WeChatPayManager getInstance() {
        return instance;
    }

    public void setImpl(IWeChatPayInterface impl) {
        this.impl = impl;
    }

    public IWeChatPayInterface getImpl() {
        return impl;
    }

    public boolean isWeChatPayOpened() {
        return impl != null && impl.isWeChatPayOpened();
    }

    public void cancelWeChatPaymentAuthorization(OnDeAuthWeChatPayListener listener) {
        if (impl != null) {
            impl.cancelWeChatPaymentAuthorization(listener);
        }
    }
}
