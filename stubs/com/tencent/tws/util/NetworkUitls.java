// Stand-in for the TWS network helper: asks the real ConnectivityManager.
package com.tencent.tws.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tws.framework.global.GlobalObj;

public class NetworkUitls {
    public static boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) GlobalObj.g_appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetConnected();
    }
}
