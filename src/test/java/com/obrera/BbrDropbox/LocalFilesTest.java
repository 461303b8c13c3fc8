package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.home.localfolderActivity;
import com.obrera.BbrDropbox.home.localfoldersearchActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Host;

/** The 本地 tab, opening by type, extraction, swipe menu, extracted folders, local search. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * The activity under test, set by home() or by a test, and read by next() and sortBy().
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        Host.start();
        App.saveUserId("1001");
        App.saveUsername("demo");
        App.savePassword("demo123");
        // each test is a fresh process with its own storage: FileProvider's per-process roots start over
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Writes data to the download dir plus <fileId>/<name> and saves a completed row with size,
     * path and record time. The time sets the order: rows at 3000, 2000 and 1000 list newest
     * first.
     */
    private static File done(String fileId, String name, byte[] data, long time) throws Exception {
        File f = new File(App.STORAGE_DOWNLOAD_DIR(RuntimeEnvironment.getApplication()) + fileId + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        DownDataInfo d = new DownDataInfo();
        d.setFileId(fileId);
        d.setFileName(name);
        d.setLocalPath(f.getPath());
        d.setUserId("1001");
        d.setIsComplete(1);
        d.setTotalSize(data.length);
        d.setReLocalDt(time);
        d.save();
        return f;
    }

    /**
     * Extraction target for a file id; tests create <zipDir>/<name> themselves to make an already
     * extracted folder.
     */
    private static File zipDir(String fileId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + "/BbaNetdish/zip/1001/" + fileId);
    }

    /**
     * Each entry's content is "text of " plus its name, so doc1.txt holds "text of doc1.txt".
     */
    private static byte[] zip(String... names) throws Exception {
        File f = File.createTempFile("arc", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String n : names) {
                out.putNextEntry(new ZipEntry(n));
                out.write(("text of " + n).getBytes());
            }
        }
        return Files.readAllBytes(f.toPath());
    }

    /**
     * Builds a fresh MainActivity on each call and stores it in act, so next() reads that
     * activity's started intents.
     */
    private RecyclerView home() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        return act.findViewById(R.id.recycler_view);
    }

    private static List<String> names(RecyclerView rv) {
        // Gives queued work a chance to run, at most 50 ms, before the rows are read.
        Host.idleUntil(() -> true, 50);
        // Forces a 1080 by 3000 measure and layout so every row of these small fixtures is laid
        // out and present as a child.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /** A finger's tap in the middle of the row. */
    private static void tapRow(RecyclerView rv, String name) {
        View row = rv.getChildAt(names(rv).indexOf(name));
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the row, since the events go to the row itself rather than
        // the window.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 30, 0));
        Host.idleUntil(() -> true, 300);
    }

    private static void menu(RecyclerView rv, String name, int item) {
        // Clicks a menu item by index without swiping it open; the tests use 0 to delete, 1 to
        // share and 2 to rename.
        View row = rv.getChildAt(names(rv).indexOf(name));
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(item).performClick();
        Host.idleUntil(() -> true, 50);
    }

    /** The view showing text, or with text null the first edit box. */
    private static View find(View v, String text) {
        // Depth-first, returning the first match in child order, or null when nothing matches.
        if (text == null ? v instanceof EditText
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static void tap(String text) {
        // Works on the most recently shown dialog and fails when no view shows the text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Host.idleUntil(() -> true, 50);
    }

    private static void input(String text) {
        // Fills the dialog's first edit box, then confirms.
        EditText e = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        e.setText(text);
        tap("确认");
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so a matching toast followed by another one does not pass.
        return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    private Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    private Uri shared() {
        // A share must start a chooser whose wrapped send intent carries the stream Uri.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void sortBy(String item) {
        // The sort button is the second child of the action bar's third child; with item null the
        // menu is only opened, which on an empty list gives a toast instead.
        ViewGroup right = (ViewGroup) ((ViewGroup) act.findViewById(R.id.abc)).getChildAt(2);
        right.getChildAt(1).performClick();
        Host.idleUntil(() -> true, 50);
        if (item != null) tap(item);
    }

    // ---- local files list ----

    @Test
    public void homeListsDownloadsAndExtractedFoldersSortsAndRefreshes() throws Exception {
        RecyclerView rv = home();
        sortBy(null);
        assertEquals("当前列表为空，无法进行排序选择！", ShadowToast.getTextOfLatestToast());

        done("f1", "a.txt", new byte[300], 1000);
        done("f2", "b.mp4", new byte[100], 3000);
        done("f3", "c.wav", new byte[500], 2000);
        // A directory under the zip folder counts as an extracted folder and is listed beside the
        // records.
        File folder = new File(zipDir("f9"), "z.zip");
        folder.mkdirs();
        Files.write(new File(folder, "in.txt").toPath(), new byte[1]);
        ((RefreshLayout) act.findViewById(R.id.refreshLayout)).autoRefresh();
        Host.idleUntil(() -> names(rv).size() == 4, 5000);
        // After z.zip, records at 3000, 2000 and 1000 read b.mp4, c.wav, a.txt.
        assertEquals(Arrays.asList("z.zip", "b.mp4", "c.wav", "a.txt"), names(rv)); // newest first

        sortBy("按文件大小排序");
        List<String> bySize = names(rv);
        // The folder's place is not checked; files run by size from c.wav (500) to a.txt (300) to
        // b.mp4 (100).
        bySize.remove("z.zip");
        assertEquals(Arrays.asList("c.wav", "a.txt", "b.mp4"), bySize);
        sortBy("按文件名称排序");
        assertEquals(Arrays.asList("a.txt", "b.mp4", "c.wav", "z.zip"), names(rv));
        sortBy("按文件排序");
        // Sorted by type, the folder comes first.
        assertEquals("z.zip", names(rv).get(0));
        sortBy("按记录时间排序");
        assertEquals(Arrays.asList("z.zip", "b.mp4", "c.wav", "a.txt"), names(rv));

        // a newly opened tab shows the same order as its "by time" sort
        assertEquals(Arrays.asList("z.zip", "b.mp4", "c.wav", "a.txt"), names(home()));
    }

    // ---- opening by type ----

    @Test
    public void tapOpensByType() throws Exception {
        // An upper-case extension still opens as video.
        File video = done("v", "CLIP.MP4", new byte[10], 1);
        done("s", "song.wav", new byte[10], 2);
        done("n", "notes.txt", "hi".getBytes(), 3);
        done("z", "docs.zip", zip("doc1.txt"), 4);
        RecyclerView rv = home();

        tapRow(rv, "CLIP.MP4");
        Intent i = next();
        // Video opens VLCActivity2 with the file's path in the extra; audio opens VLCActivity.
        assertEquals(VLCActivity2.class.getName(), i.getComponent().getClassName());
        assertEquals(video.getPath(), i.getStringExtra("viCurrentPath"));
        tapRow(rv, "song.wav");
        assertEquals(VLCActivity.class.getName(), next().getComponent().getClassName());
        tapRow(rv, "notes.txt");
        // Text is offered through a chooser whose FileProvider Uri reads back the file's bytes.
        Uri uri = shared();
        assertEquals("com.obrera.BbrDropbox.fileprovider", uri.getAuthority());
        assertEquals("hi", new String(act.getContentResolver().openInputStream(uri).readAllBytes()));
        tapRow(rv, "docs.zip");
        // An archive opens a dialog offering extraction.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没密码解压"));
    }

    // ---- extraction ----

    @Test
    public void extractsWithAndWithoutPasswordAndOpensTheFolderAfter() throws Exception {
        done("d", "docs.zip", zip("doc1.txt", "doc2.txt"), 1);
        File tmp = Files.createTempDirectory("enc").toFile();
        Files.write(new File(tmp, "inner.txt").toPath(), "secret".getBytes());
        // Needs 7z on the machine's path; -p sets the password, so the archive is encrypted.
        Process p = new ProcessBuilder("7z", "a", "-ppw123", "secret.zip", "inner.txt").directory(tmp)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Exit code 0 means the archive was written.
        assertEquals(0, p.waitFor());
        done("s", "secret.zip", Files.readAllBytes(new File(tmp, "secret.zip").toPath()), 2);
        RecyclerView rv = home();

        tapRow(rv, "docs.zip");
        tap("没密码解压");
        assertTrue(toast("解压成功!"));
        // Output goes into a folder named like the archive under the file id's zip dir.
        assertTrue(new File(zipDir("d"), "docs.zip/doc2.txt").isFile());
        // Two records plus the extracted folder make 3 rows.
        assertEquals(3, names(rv).size()); // the extracted folder is listed

        tapRow(rv, "secret.zip");
        tap("有密码解压");
        input("wrong");
        assertTrue(toast("解压出错"));
        // A wrong password leaves no output folder and no extra row.
        assertFalse(new File(zipDir("s"), "secret.zip").exists());
        assertEquals(3, names(rv).size());

        tapRow(rv, "secret.zip");
        tap("有密码解压");
        input("pw123");
        assertTrue(toast("解压成功!"));
        assertEquals("secret", new String(Files.readAllBytes(new File(zipDir("s"), "secret.zip/inner.txt").toPath())));

        List<String> n = names(rv);
        // Two rows now read docs.zip, and lastIndexOf picks the second of them.
        rv.getChildAt(n.lastIndexOf("docs.zip")).findViewById(R.id.myRelativeLayout).performClick(); // the record's row
        Intent i = next();
        while (i != null && !localfolderActivity.class.getName().equals(i.getComponent().getClassName())) i = next();
        assertNotNull(i);
        assertEquals(new File(zipDir("d"), "docs.zip"), new File(i.getStringExtra("currentLocalPath")));
    }

    // ---- swipe menu ----

    @Test
    public void swipeMenuRenamesDeletesAndShares() throws Exception {
        done("n", "notes.txt", "hi".getBytes(), 1);
        File gone = done("g", "old.txt", "x".getBytes(), 2);
        File folder = new File(zipDir("e"), "e.zip");
        folder.mkdirs();
        RecyclerView rv = home();

        menu(rv, "notes.txt", 2);
        // Renaming keeps the extension: memo becomes memo.txt in the list and in the record.
        input("memo");
        assertTrue(names(rv).contains("memo.txt"));
        assertEquals("memo.txt", LitePal.where("FileId=?", "n").find(DownDataInfo.class).get(0).getFileName());

        menu(rv, "e.zip", 2);
        // A folder is renamed exactly as typed, with no extension added.
        input("renamed");
        assertTrue(new File(zipDir("e"), "renamed").isDirectory());
        assertTrue(names(rv).contains("renamed"));

        menu(rv, "memo.txt", 1);
        assertEquals("com.obrera.BbrDropbox.fileprovider", shared().getAuthority());

        menu(rv, "old.txt", 0);
        // Delete removes the file's whole file-id folder and its record.
        assertFalse(gone.getParentFile().exists());
        assertEquals(0, LitePal.where("FileId=?", "g").find(DownDataInfo.class).size());
        assertFalse(names(rv).contains("old.txt"));
    }

    @Test
    public void deleteRemovesThisUsersRecordAndOnlyItsFileFolder() throws Exception {
        App.saveUserId("1002"); // another account on the device downloaded the same file
        // Written while 1002 is the saved user, then its record is moved to 1002, so both accounts
        // hold file id memo.
        File others = done("memo", "memo", "o".getBytes(), 1);
        DownDataInfo other = LitePal.where("FileId=?", "memo").find(DownDataInfo.class).get(0);
        other.setUserId("1002");
        other.save();
        App.saveUserId("1001");
        File keep = done("n", "notes.txt", "hi".getBytes(), 2);
        File memo = done("memo", "memo", "m".getBytes(), 3); // named like its file id's folder
        RecyclerView rv = home();

        menu(rv, "memo", 0);
        assertFalse(memo.getParentFile().exists());
        assertTrue(keep.exists());
        // The other account's file and record survive, so deletion matches on the user as well as
        // the file id.
        assertTrue(others.exists());
        assertEquals("1002", LitePal.where("FileId=?", "memo").find(DownDataInfo.class).get(0).getUserId());
        assertFalse(names(rv).contains("memo"));
    }

    // ---- extracted folders ----

    @Test
    public void extractedFolderListsSortsOpensSubfoldersAndExtractsNested() throws Exception {
        File dir = new File(zipDir("x"), "x.zip");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "big.txt").toPath(), new byte[9000]);
        Files.write(new File(dir, "inner.zip").toPath(), zip("n.txt"));
        // Opened directly on the folder through its path and name extras.
        act = Robolectric.buildActivity(localfolderActivity.class, new Intent()
                .putExtra("currentLocalPath", dir.getPath()).putExtra("currentLocalName", "x.zip")).setup().get();
        RecyclerView rv = act.findViewById(R.id.recycler_view_cloud);
        // sub, big.txt and inner.zip.
        assertEquals(3, names(rv).size());

        sortBy("按文件大小排序");
        // big.txt, at 9000 bytes, comes third of the three here.
        assertEquals("big.txt", names(rv).get(2));
        sortBy("按文件排序");
        assertEquals("sub", names(rv).get(2)); // files before folders

        tapRow(rv, "sub");
        // A subfolder opens another folder screen on its own path.
        assertEquals(new File(dir, "sub").getPath(), next().getStringExtra("currentLocalPath"));

        tapRow(rv, "inner.zip");
        tap("没密码解压");
        assertTrue(toast("解压成功"));
        // A nested archive extracts beside itself into a folder named without ".zip".
        assertTrue(new File(dir, "inner/n.txt").isFile());
        assertTrue(names(rv).contains("inner"));

        Files.write(new File(dir, "x").toPath(), new byte[1]); // named like part of its folder's path
        sortBy("按文件排序");
        // Item 2 renames; the new name is written beside the old one in the same folder.
        menu(rv, "x", 2);
        input("y");
        assertTrue(new File(dir, "y").isFile());
        assertTrue(toast("重命名成功"));
    }

    // ---- local search ----

    @Test
    public void searchFindsRecordsAndExtractedEntries() throws Exception {
        done("r", "report01.txt", "r".getBytes(), 1);
        File folder = new File(zipDir("s"), "secret.zip");
        folder.mkdirs();
        act = Robolectric.buildActivity(localfoldersearchActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.recycler_view_cloud);
        EditText box = (EditText) find(act.findViewById(R.id.abs_cloud_search), null);

        // "rep" matches only the record.
        box.setText("rep");
        find(act.findViewById(R.id.abs_cloud_search), "搜索").performClick();
        assertEquals(Arrays.asList("report01.txt"), names(rv));
        box.setText("re"); // a record and an extracted entry
        find(act.findViewById(R.id.abs_cloud_search), "搜索").performClick();
        assertEquals(Arrays.asList("report01.txt", "secret.zip"), names(rv));

        // Matching ignores case, so "SEC" finds secret.zip.
        box.setText("SEC");
        find(act.findViewById(R.id.abs_cloud_search), "搜索").performClick();
        assertEquals(Arrays.asList("secret.zip"), names(rv));
        tapRow(rv, "secret.zip");
        // An extracted folder opens the folder screen on its path.
        assertEquals(folder.getPath(), next().getStringExtra("currentLocalPath"));

        // Deleting from search removes the folder and empties the results.
        menu(rv, "secret.zip", 0);
        assertFalse(folder.exists());
        assertEquals(0, names(rv).size());

        DownDataInfo unfinished = new DownDataInfo(); // no local path yet
        unfinished.setFileId("p");
        unfinished.setFileName("plan.txt");
        unfinished.setUserId("1001");
        unfinished.save();
        box.setText("plan");
        find(act.findViewById(R.id.abs_cloud_search), "搜索").performClick();
        tapRow(rv, "plan.txt");
        // A record without a local path shows the incomplete-download toast instead of opening.
        assertEquals("文件下载不完整 请删除后重新下载", ShadowToast.getTextOfLatestToast());
    }
}
