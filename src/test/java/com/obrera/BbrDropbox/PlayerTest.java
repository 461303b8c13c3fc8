package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.MediaPlayer.VLCAudioPlayerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** A real WAV file of the given seconds, which the host's decoder reads. */
    private static String wav(String name, int seconds) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * seconds]), format, 8000L * seconds),
                AudioFileFormat.Type.WAVE, f);
        return f.getPath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlayerPlaysPausesSeeksRestartsAndBackStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLCActivity.class)
                .putExtra("raCurrentPath", wav("song.wav", 65)).putExtra("raCurrentName", "song.wav");
        ActivityController<VLCActivity> c = Robolectric.buildActivity(VLCActivity.class, intent).setup();
        VLCActivity a = c.get();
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
        // leaving the screen releases its player
        c.pause().stop().destroy();
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mAudioPlayerControl"), "player");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void videoPlayerShowsTitleAndTogglesPlayPause() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[8000]); // the host's decoder stand-in: 1 ms per byte
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLCActivity2.class)
                .putExtra("viCurrentPath", clip.getPath()).putExtra("viCurrentName", "clip.mp4");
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

        clip.delete();
        Robolectric.buildActivity(VLCActivity2.class, intent).setup();
        assertEquals("无法播放该视频", ShadowToast.getTextOfLatestToast());
    }
}
