// Stand-in for the TWS text helper.
package com.tencent.tws.util;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
