/*
 * Plays one video file with the platform MediaPlayer on a SurfaceView, taking the path and title
 * from the intent. Preparation is asynchronous: onCreate sets the source and calls prepareAsync,
 * and the prepared listener shows the duration and starts playback. The surface callbacks attach
 * and detach the player's display as the surface comes and goes. A single button toggles pause and
 * play, and its icon shows the action a tap would take.
 */
package com.obrera.BbrDropbox.MediaPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obrera.BbrDropbox.R;
import com.longrise.vlc.player.util.VlcUtils;

import java.io.IOException;

/**
 * 视频播放：viCurrentPath 为文件路径，viCurrentName 为标题
 */
public class VLCActivity2 extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Created in onCreate and released in onDestroy, and it must not be touched after release.
     */
    private MediaPlayer mediaPlayer;
    private ImageView playView;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc2);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.video_title)).setText(intent.getStringExtra("viCurrentName"));
        playView = findViewById(R.id.video_play);
        timeView = findViewById(R.id.video_time);
        ((SurfaceView) findViewById(R.id.video_surface)).getHolder().addCallback(this);

        mediaPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so the prepared callback cannot be missed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is only known once the player is prepared, so it is shown here and
                // not in onCreate.
                timeView.setText(VlcUtils.millisToString(mp.getDuration(), false));
                mp.start();
                playView.setImageResource(R.mipmap.module_play_ic_play_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playView.setImageResource(R.mipmap.module_play_ic_play_play);
            }
        });
        try {
            // If the player rejects the path, the catch only shows a toast and the activity stays
            // open.
            mediaPlayer.setDataSource(intent.getStringExtra("viCurrentPath"));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Toast.makeText(this, "无法播放该视频", Toast.LENGTH_SHORT).show();
        }
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the player's real state, so after completion a tap starts
                // playback again.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playView.setImageResource(R.mipmap.module_play_ic_play_play);
                } else {
                    mediaPlayer.start();
                    playView.setImageResource(R.mipmap.module_play_ic_play_pause);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface exists only between surfaceCreated and surfaceDestroyed, so the display is
        // attached here and cleared there.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching keeps the player from drawing to a surface that is going away.
        mediaPlayer.setDisplay(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player, and any later call on mediaPlayer is invalid.
        mediaPlayer.release();
    }
}
