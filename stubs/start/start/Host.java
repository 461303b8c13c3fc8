package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.CommonConst;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, for the start and the tests (what a device and its user would do):
 * a server stand-in on loopback with a fresh data folder, the app pointed at it, Retrofit told it runs on
 * Dalvik (so callbacks come on the main thread), storage permissions granted, and bindService wired to the
 * real DownloadService.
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
        return server;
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
