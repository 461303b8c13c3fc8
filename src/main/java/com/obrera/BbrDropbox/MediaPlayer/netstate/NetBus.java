package com.obrera.BbrDropbox.MediaPlayer.netstate;

import androidx.annotation.UiThread;

import java.util.ArrayList;

/*
 *通知对外发布事件
 *
 */

public class NetBus {
    /**
     * volatile so that the double-checked lock in getIns never hands out a half-built instance to
     * another thread.
     */
    private static volatile NetBus instance;
    private ArrayList<OnNetListener> onNetListeners=new ArrayList<>();

    public static NetBus getIns(){
        if (instance==null){
            synchronized (NetBus.class){
                if (instance==null){
                    instance = new NetBus();
                }
            }
        }
        return instance;
    }

    @UiThread
    public void addListener(OnNetListener listener){
        if (listener != null) {
            onNetListeners.add(listener);
        }
    }

    @UiThread
    public void removeListener(OnNetListener listener){
        if (listener != null) {
            onNetListeners.remove(listener);
        }
    }

    /**
     * Listeners run in the order they were added, under the class lock. The loop runs over a copy,
     * so a listener removed during its own callback does not make the next one get skipped.
     */
    void onNetChange(int netState) {
        synchronized (NetBus.class) {
            ArrayList<OnNetListener> listeners = new ArrayList<>(onNetListeners);
            for (int i = 0; i < listeners.size(); i++) {
                OnNetListener netListener = listeners.get(i);
                if (netListener != null) {
                    netListener.onNetChange(netState);
                }
            }
        }
    }



    public interface OnNetListener {
        void onNetChange(int netState);
    }
}
