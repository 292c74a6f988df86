// Stand-in for the TWS account's WeChat user info.
package com.tencent.tws.phoneside.account.wechat;

public class WeChatUserInfo {
}
