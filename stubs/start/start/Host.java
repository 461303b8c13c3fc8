package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.CommonConst;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, for the start and the tests (what a device and its user would do):
 * a server stand-in on loopback with a fresh data folder, the app pointed at it, Retrofit told it runs on
 * Dalvik (so callbacks come on the main thread), storage permissions granted, bindService wired to the
 * real DownloadService, and MediaPlayer given the media info of the files it is asked to play.
 */
public final class Host {
    private Host() {}

    public static StubServer server;

    public static StubServer start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        File data = Files.createTempDirectory("bbr-server").toFile();
        server = StubServer.start(data);
        CommonConst.comomBaseApi = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(new File(ReflectionHelpers.<String>getField(source, "dataSource"))));
        return server;
    }

    /**
     * The device's media decoder, as Robolectric's MediaPlayer needs it: a WAV's duration from its header; any
     * other file is a plain decoder stand-in that lasts one millisecond per byte; a missing file has no media
     * info, so the players take their error path.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(File f) {
        if (!f.isFile()) {
            return null;
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(f)) {
            return new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0);
        } catch (UnsupportedAudioFileException | IOException e) {
            return new ShadowMediaPlayer.MediaInfo((int) Math.min(f.length(), Integer.MAX_VALUE), 0);
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            DownloadUtil.deleteDirWihtFile(server.dataDir());
            server = null;
        }
    }

    /** Runs the main looper (its clock in step with real time) until cond holds (network answers, downloads and posted work arrive meanwhile). */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }
}
