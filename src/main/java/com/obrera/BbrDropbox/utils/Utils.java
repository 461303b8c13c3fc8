/*
 * Mixed helpers: md5 hashing, the share-link save that MainActivity's intent triggers, a 7z
 * command line, and size and speed text. saveToUpdate is the only part that uses the network. It
 * takes the share extras off the intent, checks them with md5, sends them to the API through
 * Retrofit and reports the outcome with a toast.
 */
package com.obrera.BbrDropbox.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MainActivity;
import com.obrera.BbrDropbox.network.GetRequest_Interface;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Utils {

    /**
     * 32 位小写 md5
     */
    public static String md5(String string) {
        try {
            // IOException is caught because getBytes with a charset name declares
            // UnsupportedEncodingException, a subclass of IOException.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x pads leading zero bytes, so the result
            // is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 转存链接打开 MainActivity 时带来的 fileid / sharekey：校验后保存到我的网盘，只发送一次
     */
    public static void saveToUpdate(final Context context) {
        if (!(context instanceof MainActivity)) {
            return;
        }
        Intent intent = ((MainActivity) context).getIntent();
        String fileId = intent.getStringExtra("fileid");
        String shareKey = intent.getStringExtra("sharekey");
        if (fileId == null) {
            return;
        }
        // Extras are removed before the check, so a failed check or request is not repeated when
        // this runs again for the same intent.
        intent.removeExtra("fileid");
        intent.removeExtra("sharekey");
        // The share key must equal the md5 of the file id plus a constant string. Anything else,
        // including a missing key, stops here.
        if (!md5(fileId + "SHARE_LINK_SALT").equals(shareKey)) {
            Toast.makeText(context, "校验失败,请重新获取转存链接！", Toast.LENGTH_SHORT).show();
            return;
        }
        // No converter is added, so the service methods return a raw ResponseBody.
        GetRequest_Interface request = new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build()
                .create(GetRequest_Interface.class);
        // Retrofit on Android delivers these callbacks on the main thread, which is where the
        // toasts are shown.
        request.saveMyself(fileId, App.getCurrentUserId(), shareKey, md5(App.getPassworrd()))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        boolean ok = false;
                        try {
                            // Only a body that is exactly "true" after trimming counts as success.
                            // A non-2xx response has a null body, so it counts as failure too.
                            ok = response.body() != null && "true".equals(response.body().string().trim());
                        } catch (IOException e) {
                            System.out.println("转存异常" + e.getMessage());
                        }
                        Toast.makeText(context, ok ? "保存到我的网盘成功" : "保存到我的网盘失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(context, "保存到我的网盘失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 7z 解压命令：x 保留目录结构，-p 总是给出（无密码时为空，否则 7z 会等待输入）
     */
    public static String getExtractCmd(String archivePath, String outPath, String password) {
        // With no password the argument is a bare "-p", and -y answers yes to prompts such as
        // overwriting a file.
        return String.format("7z x \"%s\" \"-o%s\" \"-p%s\" -y", archivePath, outPath, password == null ? "" : password);
    }

    public static String byteToMB(long size) {
        // Uses 1024-based megabytes, so 5242880 bytes gives "5.00MB".
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    public static String getDownloadSpeedString(Context context, long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) {
            return "";
        }
        // Uses 1000-based units, unlike byteToMB. For example, 1500 gives "1.50 KB/s", 2500000
        // gives "2.50 MB/s", 999 gives "999 B/s", and a negative rate gives an empty string.
        double kb = downloadedBytesPerSecond / 1000.0;
        double mb = kb / 1000.0;
        if (mb >= 1) {
            return String.format(Locale.US, "%.2f MB/s", mb);
        } else if (kb >= 1) {
            return String.format(Locale.US, "%.2f KB/s", kb);
        }
        return downloadedBytesPerSecond + " B/s";
    }
}
