// Stand-in for the VLC player wrapper's helpers (com.longrise.vlc.player.util.VlcUtils).
package com.longrise.vlc.player.util;

import java.util.Locale;

public class VlcUtils {
    /** "mm:ss" or "h:mm:ss"; with text, "1h2min3s". */
    public static String millisToString(long millis, boolean text) {
        String sign = millis < 0 ? "-" : "";
        long s = Math.abs(millis) / 1000;
        long hours = s / 3600, min = s / 60 % 60, sec = s % 60;
        if (text) return sign + (hours > 0 ? hours + "h" : "") + (min > 0 ? min + "min" : "") + sec + "s";
        if (hours > 0) return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, min, sec);
        return String.format(Locale.US, "%s%02d:%02d", sign, min, sec);
    }
}
