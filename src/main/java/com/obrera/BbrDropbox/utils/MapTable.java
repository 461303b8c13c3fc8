/*
 * Classifies file extensions and maps them to MIME types. Four fixed lists answer the enableTo
 * checks by exact match, so callers must pass the lowercase suffix with its dot. The MIME map is
 * filled once when the class loads and is read by getMIMEType.
 */
package com.obrera.BbrDropbox.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 后缀名（带点、小写）与打开方式、MIME 类型的对应表
 */
public class MapTable {
    private static final List<String> PLAY = Arrays.asList(".mp4", ".3gp", ".avi", ".mkv", ".mov", ".flv", ".rmvb", ".wmv", ".m4v", ".ts");
    private static final List<String> AUDIO = Arrays.asList(".mp3", ".wav", ".aac", ".flac", ".ogg", ".m4a", ".wma", ".amr");
    private static final List<String> JIEYA = Arrays.asList(".zip", ".rar", ".7z", ".tar", ".gz");
    /**
     * Documents, images and apks together, which FileTypeUtils shows with the text icon.
     */
    private static final List<String> SHARE = Arrays.asList(".txt", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".jpg", ".jpeg", ".png", ".gif", ".apk");
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        for (String s : PLAY) MIME.put(s, "video/*");
        for (String s : AUDIO) MIME.put(s, "audio/*");
        MIME.put(".mp4", "video/mp4");
        MIME.put(".mp3", "audio/mpeg");
        MIME.put(".wav", "audio/x-wav");
        MIME.put(".zip", "application/zip");
        MIME.put(".rar", "application/x-rar-compressed");
        MIME.put(".7z", "application/x-7z-compressed");
        MIME.put(".txt", "text/plain");
        MIME.put(".pdf", "application/pdf");
        MIME.put(".doc", "application/msword");
        MIME.put(".xls", "application/vnd.ms-excel");
        MIME.put(".ppt", "application/vnd.ms-powerpoint");
        MIME.put(".jpg", "image/jpeg");
        MIME.put(".jpeg", "image/jpeg");
        MIME.put(".png", "image/png");
        MIME.put(".gif", "image/gif");
        MIME.put(".apk", "application/vnd.android.package-archive");
    }

    public static boolean enableToPlay(String suffix) {
        // Case-sensitive, so ".MP4" is not found.
        return PLAY.contains(suffix);
    }

    public static boolean enableToAudio(String suffix) {
        return AUDIO.contains(suffix);
    }

    public static boolean enableToJieYa(String suffix) {
        return JIEYA.contains(suffix);
    }

    public static boolean enableToShare(String suffix) {
        return SHARE.contains(suffix);
    }

    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf(".");
        if (dot < 0) {
            return "*/*";
        }
        String type = MIME.get(name.substring(dot).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }
}
