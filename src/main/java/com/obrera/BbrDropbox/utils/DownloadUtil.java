/*
 * File helpers for downloads: recursive deletion, and the local path a download is saved under.
 */
package com.obrera.BbrDropbox.utils;

import android.content.Context;

import com.obrera.BbrDropbox.App.App;

import java.io.File;

public class DownloadUtil {

    /**
     * 删除目录下的所有文件和子目录，目录本身也删除
     */
    public static void deleteDirWihtFile(File dir) {
        // Depth first, so each directory is empty by the time it is deleted. For a plain file,
        // listFiles returns null and the file itself is deleted. Failed deletes are not reported.
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 下载文件保存路径：<下载目录>/BbaNetdish/<userId>/<fileId>/<name>
     */
    public static String getCommonDownPath(String fileId, String name, Context context) {
        // Plain concatenation, so the storage directory must end with a separator. A fileId of
        // "42" and a name of "a.mp4" give that directory plus "42/a.mp4".
        return App.STORAGE_DOWNLOAD_DIR(context) + fileId + "/" + name;
    }
}
