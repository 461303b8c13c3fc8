/*
 * Screen that plays one audio file in a VLCAudioPlayerView: it reads the path and display name
 * from the starting intent's raCurrentPath and raCurrentName extras, hands them to the view with
 * setPath, then starts playback. The view's back arrow, the system back action and destruction all
 * stop playback; only onDestroy also releases the player.
 */
package com.obrera.BbrDropbox.MediaPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obrera.BbrDropbox.R;

public class VLCActivity extends AppCompatActivity {

    private VLCAudioPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc);

        playerView = findViewById(R.id.audio_player_view);
        init();
        playerView.iv_backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.stop();
                // Playback is stopped before finish so the screen closes with the player already
                // halted.
                finish();
            }
        });
    }



    private void init(){
        Intent intent = getIntent();
        String raCurrentPath = intent.getStringExtra("raCurrentPath");
        String raCurrentName =intent.getStringExtra("raCurrentName");
        // setPath must come before start because it creates the player control and the view's
        // handler that start uses.
        playerView.setPath(raCurrentPath, this,
                raCurrentName);

        // A zero delay still defers start to a later message on the main looper, so it runs after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.start();
            }
        },0);
    }






    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.stop();
            // stop resets the view and halts playback before destroy releases the control.
            playerView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (playerView != null) {
            playerView.stop();
        }
        super.onBackPressed();
    }
}
