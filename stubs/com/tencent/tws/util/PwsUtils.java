// Stand-in for the TWS lock-screen password helper: a password flag the host sets, and the system's password guide.
package com.tencent.tws.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

public class PwsUtils {
    private static volatile boolean passwordSet;

    public static boolean hasSetPassword() {
        return passwordSet;
    }

    /** Host side: the person has (or has not) set a lock-screen password. */
    public static void setPassword(boolean set) {
        passwordSet = set;
    }

    public static void startPwdGuideActivityForResult(Activity activity, int requestCode, boolean fromPay) {
        activity.startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), requestCode);
    }
}
