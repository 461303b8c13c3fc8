// Stand-in for the VLC player wrapper's listener (com.longrise.vlc.player.listener.VlcListener):
// the player events the app's audio view receives.
package com.longrise.vlc.player.listener;

public interface VlcListener {
    interface OnChangeListener {
        void onBufferChanged(int buffer);

        void onError();

        void onPrepared();

        void onLoadComplete();

        void onCurrentTimeUpdate(int time);

        void onEnd();
    }
}
