/*
 * Integer codes 0 to 3 for network availability and connection type, plus NET_STATUS, a
 * package-visible mutable value starting at NO_AVAILABLE.
 */
package com.obrera.BbrDropbox.MediaPlayer.netstate;

/*
 *网络状态
 *
 */
public class NetState {

    public static final int NO_AVAILABLE = 0;//网络不可用
    public static final int UN_CONNECTED = 1;//网络未连接
    public static final int CONNECTED_MOBILE = 2;//移动网络连接
    public static final int CONNECTED_WIFI = 3;//WiFi连接
    static int NET_STATUS = NO_AVAILABLE;

}
