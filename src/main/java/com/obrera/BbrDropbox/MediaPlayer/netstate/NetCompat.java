/*
 * Keeps the shared NetState.NET_STATUS value current and tells NetBus whenever it changes. init
 * takes one reading at once and, on Android N and later, reads again on every gain or loss of the
 * default network. reset is the single place that compares and publishes, so listeners only hear
 * real changes.
 */
package com.obrera.BbrDropbox.MediaPlayer.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/*
 *读取网络状态，变化时通知 NetBus
 *
 */
public class NetCompat {

    /**
     * 读取当前网络状态，并跟踪之后的变化（N 以下由 NetChangeReceiver 广播调用 reset）
     */
    public static void init(final Context context) {
        reset(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    reset(context);
                }

                @Override
                public void onLost(Network network) {
                    reset(context);
                }
            });
        }
    }

    /**
     * 重新读取网络状态，与之前不同时通知监听者
     */
    public static void reset(Context context) {
        int state = getState(context);
        // A callback that leaves the state unchanged notifies no one.
        if (state != NetState.NET_STATUS) {
            // The new value is stored before notifying, so listeners that read NetState.NET_STATUS
            // see it.
            NetState.NET_STATUS = state;
            NetBus.getIns().onNetChange(state);
        }
    }

    private static int getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetState.NO_AVAILABLE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.UN_CONNECTED;
        }
        // Any connected type other than Wi-Fi, not only cellular, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.CONNECTED_WIFI : NetState.CONNECTED_MOBILE;
    }
}
