/*
 * Formats a byte count as megabytes of 1024 × 1024 bytes, so 1048576 gives "1.00".
 */
package com.obrera.BbrDropbox.utils;

import java.util.Locale;

public class MediaUtil {
    /**
     * 字节数转为 MB 数值文本（保留两位小数）
     */
    public static String formatSize(long size) {
        return String.format(Locale.US, "%.2f", size / 1024f / 1024f);
    }
}
