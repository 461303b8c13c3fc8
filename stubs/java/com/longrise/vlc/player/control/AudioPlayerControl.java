// Stand-in for the VLC player wrapper's audio control (com.longrise.vlc.player.control.AudioPlayerControl),
// built on android.media.MediaPlayer: the media is prepared on creation and again after stop();
// completion, errors, buffering and preparation go to the OnChangeListener. Times are in ms.
package com.longrise.vlc.player.control;

import android.content.Context;
import android.media.MediaPlayer;

import com.longrise.vlc.player.listener.VlcListener;

public class AudioPlayerControl {
    private final MediaPlayer player = new MediaPlayer();
    private VlcListener.OnChangeListener listener;
    private boolean prepared;

    public AudioPlayerControl(String path, Context context) {
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onEnd();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) listener.onError();
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferChanged(percent);
        });
        try {
            player.setDataSource(path);
            prepare();
        } catch (Exception e) {
            // reported to the listener when playback is asked for
        }
    }

    public void setOnChangeListener(VlcListener.OnChangeListener listener) {
        this.listener = listener;
    }

    private boolean prepare() {
        if (!prepared) {
            try {
                player.prepare();
                prepared = true;
                if (listener != null) listener.onPrepared();
            } catch (Exception e) {
                if (listener != null) listener.onError();
            }
        }
        return prepared;
    }

    public void play() {
        if (prepare()) player.start();
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void restart() {
        if (prepare()) {
            player.seekTo(0);
            player.start();
        }
    }

    public void seekTo(long millis) {
        if (prepare()) player.seekTo((int) millis);
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getLength() {
        return prepared ? player.getDuration() : -1;
    }

    public void release() {
        prepared = false;
        player.release();
    }
}
