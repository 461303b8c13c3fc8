/*
 * Formats timestamps as date text in the device's default time zone.
 */
package com.obrera.BbrDropbox.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayUtil {

    /**
     * 秒级时间戳转为 "yyyy年MM月dd日"；不是数字时返回空串
     */
    public static String stampToDate(String seconds) {
        try {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            // Null or non-numeric input ends in the catch, and "86400" gives 1970年01月02日 in a UTC
            // zone.
            return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 毫秒时间戳转为可按字符串排序的时间
     */
    public static String getDateToString(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(milliseconds));
    }
}
