/*
 * Holds the API base address and a click throttle. ClickHelper's state is static, so one window is
 * shared by every view in the process.
 */
package com.obrera.BbrDropbox.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 公共常量
 */
public class CommonConst {
    /**
     * 接口地址（以 / 结尾）；运行和测试时指向本机的服务
     */
    public static String comomBaseApi = "https://www.cloudfiles.example/";

    /**
     * 防止重复点击：同一个 View 在间隔内只响应第一次点击
     */
    public static class ClickHelper {
        private static final long INTERVAL = 800;
        private static View lastView;
        private static long lastTime;

        public static void onlyFirstSameView(View view, Callback callback) {
            long now = SystemClock.elapsedRealtime();
            // Example with INTERVAL 800: clicks on one view at 0, 500 and 900 ms run at 0, are
            // dropped at 500 and run at 900, because a dropped click does not move lastTime. A
            // click on a different view always runs and starts a new window.
            if (view == lastView && now - lastTime < INTERVAL) {
                return;
            }
            lastView = view;
            lastTime = now;
            callback.onClick(view);
        }

        public interface Callback {
            void onClick(View view);
        }
    }
}
