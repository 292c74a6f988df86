// Stand-in for the TWS framework's global objects: the host sets the application context.
package com.tencent.tws.framework.global;

import android.content.Context;

public class GlobalObj {
    public static Context g_appContext;
}
