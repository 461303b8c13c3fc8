/*
 * Small helpers: a VIP check from the stored end time, and a short toast.
 */
package com.obrera.BbrDropbox.utils;

import android.content.Context;
import android.widget.Toast;

import com.obrera.BbrDropbox.App.App;

public class CommonUtil {

    /**
     * vip_end_time（秒）晚于当前时间即为 VIP
     */
    public static boolean isVip() {
        try {
            // Seconds are turned into milliseconds before the comparison. Long.parseLong throws
            // NumberFormatException for null or empty text as well, so a missing value means not
            // VIP.
            return Long.parseLong(App.simplePreferences.getVip_end_time()) * 1000 > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
