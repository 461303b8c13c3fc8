/*
 * Picks a drawable for a file name from its extension, using MapTable.
 */
package com.obrera.BbrDropbox.utils;

import com.obrera.BbrDropbox.R;

import java.util.Locale;

/**
 * 按文件名后缀选图标
 */
public class FileTypeUtils {
    public static int getFileType(String name) {
        // The last dot decides, so "a.tar.gz" uses ".gz". A null name or a name with no dot gets
        // the default icon.
        int dot = name == null ? -1 : name.lastIndexOf(".");
        if (dot < 0) {
            return R.drawable.ic_file_default;
        }
        // Lowercased with the dot kept, which is the form MapTable's lists expect. "Clip.MP4"
        // becomes ".mp4" and gets the video icon.
        String suffix = name.substring(dot).toLowerCase(Locale.US);
        if (MapTable.enableToPlay(suffix)) {
            return R.drawable.ic_file_video;
        } else if (MapTable.enableToAudio(suffix)) {
            return R.drawable.ic_file_audio;
        } else if (MapTable.enableToJieYa(suffix)) {
            return R.drawable.ic_file_zip;
        } else if (MapTable.enableToShare(suffix)) {
            return R.drawable.ic_file_text;
        }
        return R.drawable.ic_file_default;
    }
}
