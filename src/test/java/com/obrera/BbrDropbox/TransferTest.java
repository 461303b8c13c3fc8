package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.Utils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private static final long BIG = 200L * 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DownloadService.DownloadBinder binder;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        App.saveUserId("1001");
        App.saveUsername("demo");
        App.savePassword("demo123");
        app.bindService(new Intent(app, DownloadService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) { binder = (DownloadService.DownloadBinder) service; }
            public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private void openTransfers() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
    }

    private String link(String fileId) throws Exception {
        FormBody body = new FormBody.Builder().add("fileid", fileId).add("uid", "1001")
                .add("passwd", Utils.md5("demo123")).add("down_key", Utils.md5(fileId)).build();
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/apidown.php")
                .post(body).build()).execute().body().string();
        return new JSONArray(answer).getJSONObject(0).getString("link");
    }

    /** What a cloud tap does: saves the row, then starts the download with a link (the server's unless given). */
    private DownDataInfo download(String name, String link) throws Exception {
        DownDataInfo row = new DownDataInfo();
        row.setFileId(server.fileIdOf("demo", name));
        row.setFileName(name);
        row.setUserId("1001");
        row.setIdentifier(System.nanoTime());
        row.setLocalPath(DownloadUtil.getCommonDownPath(row.getFileId(), name, app));
        row.setUrl(link != null ? link : link(row.getFileId()));
        row.save();
        binder.startDownload(row.getIdentifier(), row.getUrl(), row.getLocalPath());
        return row;
    }

    private File serverFile(String name) {
        return new File(server.dataDir(), "files/1001/" + name);
    }

    private void bigFile(String name) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(serverFile(name), "rw")) {
            f.setLength(BIG);
        }
    }

    private DownDataInfo stored(DownDataInfo row) {
        List<DownDataInfo> rows = LitePal.where("identifier = ?", Long.toString(row.getIdentifier())).find(DownDataInfo.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RecyclerView list() {
        return main.get().findViewById(R.id.recycler_view_down);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(position);
        return h == null ? "" : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private void click(int position, int id) {
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private boolean completed(DownDataInfo row) {
        return stored(row).getIsComplete() == 1 && rows() == 1;
    }

    @Test
    public void listShowsDownloadWithPauseResumeCompletionAndDelete() throws Exception {
        openTransfers();
        main.pause().resume(); // the user leaves and comes back before downloading
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        assertEquals("下载", tabs.getTabAt(0).getText());
        tabs.getTabAt(1).select();
        ArrayList<View> upload = new ArrayList<>();
        main.get().findViewById(R.id.page).findViewsWithText(upload, "暂无上传任务", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, upload.size());
        tabs.getTabAt(0).select();
        bigFile("big.bin");
        DownDataInfo row = download("big.bin", null);
        assertTrue(Host.idleUntil(() -> text(1, R.id.tv_title_type3).endsWith("M/200.00M"), 10000));
        assertEquals("big.bin", text(1, R.id.tv_title_down));
        assertTrue(text(1, R.id.tv_title_type).matches("Downloading|Waiting in Queue"));
        assertEquals("正在下载", text(0, R.id.tv_to_title));

        click(1, R.id.Btn_types);
        assertTrue(Host.idleUntil(() -> "Paused".equals(text(1, R.id.tv_title_type)), 5000));
        assertEquals(3, stored(row).getStatus());
        click(1, R.id.Btn_types);
        assertTrue(Host.idleUntil(() -> completed(row), 60000));
        assertEquals(BIG, new File(row.getLocalPath()).length());

        bigFile("big2.bin");
        DownDataInfo row2 = download("big2.bin", null);
        assertTrue(Host.idleUntil(() -> "big2.bin".equals(text(1, R.id.tv_title_down)), 10000));
        click(1, R.id.Btn_types);
        assertTrue(Host.idleUntil(() -> "Paused".equals(text(1, R.id.tv_title_type)), 5000));
        click(1, R.id.cancelIv);
        assertTrue(Host.idleUntil(() -> rows() == 1, 5000));
        assertEquals(null, stored(row2));
        assertFalse(new File(row2.getLocalPath()).getParentFile().exists());
    }

    @Test
    public void headerPausesAllThenResumesAllAndStoresItsLabel() throws Exception {
        openTransfers();
        bigFile("big.bin");
        DownDataInfo row = download("big.bin", null);
        assertTrue(Host.idleUntil(() -> text(1, R.id.tv_title_type3).endsWith("M/200.00M"), 10000));
        assertEquals("全部暂停", text(0, R.id.btn_top_types));
        click(0, R.id.btn_top_types);
        assertTrue(Host.idleUntil(() -> "Paused".equals(text(1, R.id.tv_title_type)), 5000));
        assertEquals("全部开始", text(0, R.id.btn_top_types));
        assertEquals("全部开始", app.getSharedPreferences("www.storage-app.example", 0).getString("LevelTypes", null));
        assertEquals(3, stored(row).getStatus());
        click(0, R.id.btn_top_types);
        assertEquals("全部暂停", text(0, R.id.btn_top_types));
        assertEquals(0, stored(row).getStatus());
        assertTrue(Host.idleUntil(() -> completed(row), 60000));
    }

    @Test
    public void failedDownloadGetsNewLinkWhenListOpensAndRetriesOnTap() throws Exception {
        String real = link(server.fileIdOf("demo", "song.wav"));
        DownDataInfo row = download("song.wav", real.replace(server.fileIdOf("demo", "song.wav"), "gone"));
        assertTrue(Host.idleUntil(() -> {
            List<Download> all = binder.getAllDownTask();
            shadowOf(Looper.getMainLooper()).idle();
            return all.size() == 1 && all.get(0).getStatus() == Status.FAILED;
        }, 10000));
        openTransfers();
        assertTrue(Host.idleUntil(() -> completed(row), 10000));
        assertEquals(serverFile("song.wav").length(), new File(row.getLocalPath()).length());

        String notes = link(server.fileIdOf("demo", "notes.txt"));
        File moved = new File(server.dataDir(), "notes.txt");
        assertTrue(serverFile("notes.txt").renameTo(moved));
        DownDataInfo row2 = download("notes.txt", notes);
        assertTrue(Host.idleUntil(() -> "Error".equals(text(1, R.id.tv_title_type)), 10000));
        assertTrue(moved.renameTo(serverFile("notes.txt")));
        click(1, R.id.Btn_types);
        assertTrue(Host.idleUntil(() -> completed(row2), 10000));
    }
}
