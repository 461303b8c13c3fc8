/*
 * Application subclass that sets up process-wide services at startup and offers static helpers for
 * the signed-in user's stored data. onCreate fills the static context, mApp and simplePreferences
 * fields, so every static save/get helper, STORAGE_DOWNLOAD_DIR and GROUP_ID need onCreate to have
 * run; before that simplePreferences is null. The user id read back from preferences also scopes
 * the download directory and the group id.
 */
package com.obrera.BbrDropbox.App;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.baoyz.treasure.Treasure;
import com.obrera.BbrDropbox.MediaPlayer.netstate.NetCompat;
import com.obrera.BbrDropbox.preferences.SimplePreferences;
import com.tencent.bugly.crashreport.CrashReport;

import me.majiajie.swipeback.utils.ActivityStack;

import org.litepal.LitePal;

public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    private static App mApp;
    public static SimplePreferences simplePreferences;
    public static App getApp(){
        return mApp;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext and getApp return this process's objects to code run during the
        // rest of startup.
        context = getApplicationContext();
        mApp = this;
        MultiDex.install(this);
        LitePal.initialize(this);
        NetCompat.init(getApplicationContext());
        // Treasure builds the SimplePreferences implementation; every static helper below reads
        // and writes through this one instance.
        simplePreferences = Treasure.get(getApplicationContext(), SimplePreferences.class);
        // From here on ActivityStack receives the lifecycle callbacks of every activity in the
        // process.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);

    }
    public static void saveUserId(String userId) {
        simplePreferences.setUserId(userId);
    }
    public static void saveEmail(String email) {
        simplePreferences.setEmail(email);
    }
    public static void saveVip_end_time(String vip_end_time) {
        simplePreferences.setVip_end_time(vip_end_time);
    }
    public static void savePassword(String password) {
        simplePreferences.setPassword(password);
    }
    public static void saveUsername(String username){
        simplePreferences.setUsername(username);
    }
    /**
     * 清除用户数据
     */
    public static void clearPreData() {
        simplePreferences.clear();
    }
    /**
     * 获取用户id
     */
    public static String getCurrentUserId() {
        return  simplePreferences.getUserId();
    }

    public static String getPassworrd() {
        return  simplePreferences.getPassword();
    }
    public static String getUserName(){
        return simplePreferences.getUsername();
    }
    /**
     * 下载目录路径
     */
    public static String STORAGE_DOWNLOAD_DIR(Context context) {
        // Per-user folder under the app's external Downloads directory, with a trailing slash; for
        // example user id 42 gives <external files>/Download/BbaNetdish/42/.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/BbaNetdish/" + simplePreferences.getUserId() + "/";
    }

    /**
     * 根据用户动态创建下载目录ID
     */
    public static int GROUP_ID() {
        // The same user id always yields the same int because String.hashCode is deterministic; a
        // null id becomes the text listGroupnull in the concatenation.
        return ("listGroup" + simplePreferences.getUserId()).hashCode();
    }

    /**
     * 保存图案密码
     */
    public static void saveGesturepassword(String password) {
        simplePreferences.setGesturepassword(password);
    }

    public static String getGesturepassword() {
        return simplePreferences.getGesturepassword();
    }
    public static Context getContext() {
        return context;
    }
}
