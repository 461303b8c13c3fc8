/*
 * Receives network-change broadcasts and passes the context to NetCompat.reset, but returns at
 * once on Android N (API 24) and later.
 */
package com.obrera.BbrDropbox.MediaPlayer.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/*
 *接受网络变化消息  低版本使用
 *
 */

public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        NetCompat.reset(context);
    }
}
