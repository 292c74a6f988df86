// Stand-in for the TWS time helper: a period in milliseconds as days, hours and minutes.
package com.tencent.tws.util;

public class TimeUtils {
    public static String getTimeDayString(long millis) {
        long minutes = millis / 60000;
        return (minutes / 1440) + "天" + (minutes / 60 % 24) + "小时" + (minutes % 60) + "分钟";
    }
}
