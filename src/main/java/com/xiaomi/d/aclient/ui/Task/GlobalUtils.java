/*
 * Picks a greeting string from the current hour of day, read through the default Calendar.
 */
package com.xiaomi.d.aclient.ui.Task;

import java.util.Calendar;

public class GlobalUtils {
    public static String getTimeWelcome() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Hour 0 matches no range and falls to the generic greeting. Both 12 and 13 give the noon
        // greeting, so 13:59 still gets it.
        if (hour > 0 && hour < 9) {
            return "早上好！";
        } else if (hour >= 9 && hour < 12) {
            return "上午好！";
        } else if (hour >= 12 && hour <= 13) {
            return "中午好！";
        } else if (hour > 13 && hour < 18) {
            return "下午好！";
        } else if (hour >= 18 && hour < 24) {
            return "晚上好！";
        } else {
            return "您好！";
        }
    }
}
