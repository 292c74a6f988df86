// Stand-in for the QRom log: hands on to android.util.Log; the host switches it on.
package qrom.component.log;

import android.util.Log;

public class QRomLog {
    private static volatile boolean open;

    public static boolean isQRomLogOpen() {
        return open;
    }

    public static void setQRomLogOpen(boolean on) {
        open = on;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
