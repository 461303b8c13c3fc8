package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.MediaPlayer.VLCAudioPlayerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static String media(String name, int durationMs, int preparationDelayMs) {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs));
        return path;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlayerPlaysPausesSeeksRestartsAndBackStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLCActivity.class)
                .putExtra("raCurrentPath", media("song.wav", 65000, 0)).putExtra("raCurrentName", "song.wav");
        VLCActivity a = Robolectric.buildActivity(VLCActivity.class, intent).setup().get();
        VLCAudioPlayerView view = a.findViewById(R.id.audio_player_view);
        idle(2100);
        assertEquals("song.wav", text(a, R.id.tv_song));
        assertEquals("01:05", text(a, R.id.tv_duration_time));
        assertTrue(view.getPlayState());
        assertEquals("00:02", text(a, R.id.tv_current_time));

        a.findViewById(R.id.btn_player).performClick();
        idle(3000);
        assertFalse(view.getPlayState());
        assertEquals("00:02", text(a, R.id.tv_current_time));
        a.findViewById(R.id.btn_player).performClick();
        assertTrue(view.getPlayState());

        view.onProgressChanged((SeekBar) a.findViewById(R.id.seek), 40000, true);
        idle(600);
        assertEquals("00:40", text(a, R.id.tv_current_time));
        a.findViewById(R.id.btn_last).performClick();
        idle(600);
        assertEquals("00:00", text(a, R.id.tv_current_time));
        a.findViewById(R.id.next).performClick();
        idle(1600);
        assertEquals("00:01", text(a, R.id.tv_current_time));

        a.findViewById(R.id.iv_back).performClick();
        assertFalse(view.getPlayState());
        assertEquals("00:00", text(a, R.id.tv_current_time));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPlayerShowsTitleAndTogglesPlayPause() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLCActivity2.class)
                .putExtra("viCurrentPath", media("clip.mp4", 8000, 100)).putExtra("viCurrentName", "clip.mp4");
        VLCActivity2 a = Robolectric.buildActivity(VLCActivity2.class, intent).setup().get();
        ImageView play = a.findViewById(R.id.video_play);
        idle(200);
        assertEquals("clip.mp4", text(a, R.id.video_title));
        assertEquals("00:08", text(a, R.id.video_time));
        assertEquals(R.mipmap.module_play_ic_play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.module_play_ic_play_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.module_play_ic_play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
