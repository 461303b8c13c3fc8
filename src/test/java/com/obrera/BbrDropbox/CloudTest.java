/*
 * Robolectric tests for the cloud disk: the root list in MainActivity's second tab, folder and
 * search screens, downloads and the swipe delete menu. Each test saves user 1001 as logged in with
 * a VIP end time under which the account counts as non-VIP. Screens are driven by synthetic
 * touches dispatched to the window's decor view, and rows are read from the recycler's child
 * views, so assertions see what is laid out rather than only the adapter. Started activities are
 * built from the intent the app queued, and a download is checked through its LitePal row and by
 * comparing its bytes with the file in the server's data directory.
 */
package com.obrera.BbrDropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kennyc.view.MultiStateView;
import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.cloud.cloud_activity_search;
import com.obrera.BbrDropbox.cloud.folderActivity;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.Utils;
import com.obrera.BbrDropbox.widget.AccountInputView;
import com.obrera.BbrDropbox.widget.PasswordInputView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.ActionBarSearch;

import start.Host;
import stubserver.StubServer;

/** The cloud disk against the server stand-in, logged in as demo (unpaid), through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Replaced when a test restarts the server on the same port, and Host.server is set to the new
     * instance too.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        App.saveUserId("1001");
        App.saveUsername("demo");
        App.savePassword("demo123");
        App.saveVip_end_time("1577836800");
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** MainActivity (its 网盘 tab) once the root list's first page is in. */
    private View cloudTab() {
        // Builds and sets up a fresh MainActivity on every call.
        return cloudTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static View cloudTab(Activity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        // root is the decor view, so lookups and dispatched touches cover the whole window.
        View root = root(main), pager = main.findViewById(R.id.view_pager);
        // A bitmap the size of the window gives draw() a canvas to render each frame into.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // the pager scrolls to the tab as frames are drawn
        assertTrue(Host.idleUntil(() -> { root.draw(frame); return pager.getScrollX() == pager.getWidth(); }, 5000));
        // The root list's first page is 10 entries, so this also waits for that page to arrive.
        waitRows(root, 10);
        return root;
    }

    private static void waitRows(View root, int n) {
        RecyclerView rv = root.findViewById(R.id.recycler_view_cloud);
        // Needs both the adapter count and at least one laid-out child, because rows() and tap()
        // read child views, not the adapter.
        assertTrue(Host.idleUntil(() -> rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0, 5000));
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The activity the app asked to start, created as the system would. */
    private static Activity next() throws Exception {
        // Idles the main looper first so a start posted by a click has taken place.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails with a NullPointerException when nothing was started; each call consumes one
        // queued intent.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    private static List<String> rows(View root) {
        RecyclerView rv = root.findViewById(R.id.recycler_view_cloud);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missing from the
        // result.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    /** A finger tap on the row showing name (or on its view with the given id). */
    private static void tap(View root, String name, int id) {
        RecyclerView rv = root.findViewById(R.id.recycler_view_cloud);
        // The name must be on a laid-out row: indexOf gives -1 otherwise and getChildAt(-1)
        // returns null.
        View row = rv.getChildAt(rows(root).indexOf(name));
        View v = id == 0 ? row : row.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Taps a third of the way across and halfway down, in window coordinates since the events
        // go to the decor view; a 300 by 60 view at (0, 100) is tapped at (100, 130).
        float x = at[0] + v.getWidth() / 3f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart make a plain tap, not a drag or long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the row's swipe menu by its more arrow and taps 删除. */
    private static void swipeDelete(View root, String name) {
        tap(root, name, R.id.class_arrow_right);
        // Gives the swipe menu 500 ms to open before its items are looked up.
        Host.idleUntil(() -> false, 500);
        RecyclerView rv = root.findViewById(R.id.recycler_view_cloud);
        // The row is looked up again after the wait rather than reusing the earlier view.
        View row = rv.getChildAt(rows(root).indexOf(name));
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // The found view is the text itself; the click goes to its first clickable ancestor.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void waitToast(String text) {
        assertTrue(text, Host.idleUntil(() -> ShadowToast.showedToast(text), 5000));
    }

    /** The file at relPath in demo's disk arrives with the server's bytes, its row marked complete. */
    private void assertDownloaded(String relPath) throws Exception {
        String id = server.fileIdOf("demo", relPath);
        // Waits up to 10 s for exactly one completed row carrying the server's file id.
        assertTrue(Host.idleUntil(() -> LitePal.where("FileId = ? and isComplete = 1", id).find(DownDataInfo.class).size() == 1, 10000));
        String name = new File(relPath).getName();
        // The expected path is the downloads dir, then BbaNetdish, the user id, the file id and
        // the name, e.g. BbaNetdish/1001/<id>/beach.png.
        File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "BbaNetdish/1001/" + id + "/" + name);
        assertEquals(local.getPath(), LitePal.where("FileId = ?", id).find(DownDataInfo.class).get(0).getLocalPath());
        // The server keeps this user's files under files/1001 in its data dir; the bytes must
        // match exactly.
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "files/1001/" + relPath).toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void rootListPagesRefreshesAndRetries() throws Exception {
        View root = cloudTab();
        MultiStateView msv = root.findViewById(R.id.msv);
        RecyclerView rv = root.findViewById(R.id.recycler_view_cloud);
        RefreshLayout refresh = root.findViewById(R.id.refreshLayout_Cloud);
        assertTrue(Host.idleUntil(() -> rv.getAdapter().getItemCount() == 10, 5000));
        // Strips trailing non-digits such as a slash, then everything up to the last colon, so a
        // base ending in ":8123/" gives 8123.
        int port = Integer.parseInt(server.baseUrl().replaceAll("\\D+$", "").replaceAll(".*:", ""));
        server.stop(); // a load-more that fails leaves the next one on the same page
        assertTrue(refresh.autoLoadMore());
        // Waits for the load-more to start and then to settle back to None, which is when the
        // failed request has ended.
        assertTrue(Host.idleUntil(() -> refresh.getState() != RefreshState.None, 3000));
        assertTrue(Host.idleUntil(() -> refresh.getState() == RefreshState.None, 5000));
        // Restarts on the same port and data dir so the app's base URL keeps working.
        Host.server = server = StubServer.start(server.dataDir(), port);
        assertTrue(refresh.autoLoadMore());
        // The retry brings the second page, 2 more rows for 12 in all, so the failed attempt did
        // not advance the page.
        assertTrue(Host.idleUntil(() -> rv.getAdapter().getItemCount() == 12, 5000));
        Host.idleUntil(() -> refresh.getState() == RefreshState.None, 3000);
        assertTrue(refresh.autoLoadMore());
        // A third load-more finds nothing more and leaves the 12 rows as they were.
        assertTrue(Host.idleUntil(() -> "数据已经加载完！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(12, rv.getAdapter().getItemCount());
        Host.idleUntil(() -> refresh.getState() == RefreshState.None, 3000);
        // A new 2048-byte file in the root means a refresh must show content the first page did
        // not have.
        Files.write(new File(server.dataDir(), "files/1001/big.bin").toPath(), new byte[2048]);
        assertTrue(refresh.autoRefresh());
        // Refresh starts again from the first page: 10 rows, not 12 plus more.
        assertTrue(Host.idleUntil(() -> rv.getAdapter().getItemCount() == 10, 5000));
        // the row views, not only the adapter's list, show the server's new page in its order
        Host.idleUntil(() -> refresh.getState() == RefreshState.None, 3000);
        assertEquals(Arrays.asList("Photos", "big.bin", "clip.mp4", "docs.zip"), rows(root).subList(0, 4));
        // With the server down, the refresh fails and the list switches to its error state.
        server.stop();
        Host.idleUntil(() -> refresh.getState() == RefreshState.None, 3000);
        assertTrue(refresh.autoRefresh());
        assertTrue(Host.idleUntil(() -> msv.getViewState() == MultiStateView.VIEW_STATE_ERROR, 5000));
        Host.server = StubServer.start(server.dataDir(), port);
        // Clicking the error view retries: loading at once, content when the page arrives.
        msv.getView(MultiStateView.VIEW_STATE_ERROR).performClick();
        assertEquals(MultiStateView.VIEW_STATE_LOADING, msv.getViewState());
        assertTrue(Host.idleUntil(() -> msv.getViewState() == MultiStateView.VIEW_STATE_CONTENT, 5000));
    }

    @Test
    public void folderListsAndOpensSubfolderAndDownloads() throws Exception {
        // Tapping a folder row opens folderActivity titled with the folder name; a file row starts
        // a download.
        tap(cloudTab(), "Photos", 0);
        Activity photos = next();
        assertEquals("Photos", ((ActionBarCommon) photos.findViewById(R.id.abc)).getTitleTextView().getText().toString());
        waitRows(root(photos), 1);
        assertEquals(Arrays.asList("2024"), rows(root(photos)));
        tap(root(photos), "2024", 0);
        Activity y2024 = next();
        assertTrue(y2024 instanceof folderActivity);
        waitRows(root(y2024), 1);
        assertEquals(Arrays.asList("beach.png"), rows(root(y2024)));
        tap(root(y2024), "beach.png", 0);
        assertDownloaded("Photos/2024/beach.png");
    }

    @Test
    public void searchShowsHitsIgnoresEmptyKeywordAndDownloads() throws Exception {
        Activity search = Robolectric.buildActivity(cloud_activity_search.class).setup().get();
        MultiStateView msv = search.findViewById(R.id.msv);
        ArrayList<View> button = new ArrayList<>();
        search.findViewById(R.id.abs_cloud_search).findViewsWithText(button, "搜索", View.FIND_VIEWS_WITH_TEXT);
        // An empty keyword is ignored and the view stays in content state instead of loading.
        button.get(0).performClick();
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, msv.getViewState());
        ((ActionBarSearch) search.findViewById(R.id.abs_cloud_search)).getEditTextView().setText("report0");
        button.get(0).performClick();
        // A keyword switches to loading straight away, before the answer arrives.
        assertEquals(MultiStateView.VIEW_STATE_LOADING, msv.getViewState());
        // "report0" matches 6 files, listed from report01.txt.
        waitRows(root(search), 6);
        assertEquals("report01.txt", rows(root(search)).get(0));
        ((ActionBarSearch) search.findViewById(R.id.abs_cloud_search)).getEditTextView().setText("doc");
        button.get(0).performClick();
        // A new search replaces the earlier hits rather than adding to them.
        waitRows(root(search), 1);
        assertEquals(Arrays.asList("docs.zip"), rows(root(search)));
        ((ActionBarSearch) search.findViewById(R.id.abs_cloud_search)).getEditTextView().setText("report0");
        button.get(0).performClick();
        // The same keyword again restores the 6 hits before a download is tapped.
        waitRows(root(search), 6);
        tap(root(search), "report03.txt", 0);
        assertDownloaded("report03.txt");
    }

    @Test
    public void downloadFromRootRefusesDuplicateAndSecondForNonVip() throws Exception {
        View root = cloudTab();
        tap(root, "notes.txt", 0);
        // A second tap on the same file is refused as already in the download list.
        tap(root, "notes.txt", 0);
        // A different file while notes.txt is unfinished is refused for a non-VIP account.
        tap(root, "report01.txt", 0);
        // Idles so the toasts of all three taps have been shown before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("已经添加到下载列表"));
        assertTrue(ShadowToast.showedToast("非VIP一次只能添加一个下载任务"));
        assertDownloaded("notes.txt");
        // Once the first download is complete, the second file is accepted.
        tap(root, "report01.txt", 0);
        assertDownloaded("report01.txt");
    }

    // A link the server can't give (the file is gone, or an error status) drops the saved row
    @Test
    public void failedLinkRequestDropsTheRowOnEveryScreen() throws Exception {
        View root = cloudTab();
        tap(root, "Photos", 0);
        Activity photos = next();
        waitRows(root(photos), 1);
        tap(root(photos), "2024", 0);
        Activity y2024 = next();
        waitRows(root(y2024), 1);
        // The search screen is built directly rather than started from the app.
        Activity search = Robolectric.buildActivity(cloud_activity_search.class).setup().get();
        ((ActionBarSearch) search.findViewById(R.id.abs_cloud_search)).getEditTextView().setText("report0");
        ArrayList<View> button = new ArrayList<>();
        search.findViewById(R.id.abs_cloud_search).findViewsWithText(button, "搜索", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        waitRows(root(search), 6);

        // Files gone from the server answer `false`, not a JSON array; then no answer has a body.
        Object[][] taps = {{root, "notes.txt"}, {root(y2024), "Photos/2024/beach.png"}, {root(search), "report03.txt"}};
        // Pass 0 covers files missing on the server; pass 1 uses the API base changed at the end
        // of pass 0. Each tap must end with no saved row.
        for (int pass = 0; pass < 2; pass++) {
            for (Object[] t : taps) {
                String path = (String) t[1];
                // Files are deleted in pass 0 only; in pass 1 they are already gone.
                if (pass == 0) assertTrue(new File(server.dataDir(), "files/1001/" + path).delete());
                // Resetting makes waitToast see this tap's toast rather than one left from the tap
                // before.
                ShadowToast.reset();
                // The row shows only the last path segment, e.g. beach.png from
                // Photos/2024/beach.png.
                tap((View) t[0], path.substring(path.lastIndexOf('/') + 1), 0);
                waitToast("地址解析异常!请稍后重新添加");
                // Zero rows for user 1001 shows the row was dropped, not just left unfinished.
                assertEquals(0, LitePal.where("UserId = ?", "1001").find(DownDataInfo.class).size());
            }
            CommonConst.comomBaseApi = server.baseUrl() + "down/";
        }
    }

    @Test
    public void vipMayAddASecondDownloadWhileOneIsUnfinished() {
        // An end time one day after now, in epoch seconds, makes the account VIP for this test.
        App.saveVip_end_time(Long.toString(System.currentTimeMillis() / 1000 + 86400));
        View root = cloudTab();
        tap(root, "notes.txt", 0);
        tap(root, "report01.txt", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("非VIP一次只能添加一个下载任务"));
        // Both downloads are recorded while the first is still unfinished.
        assertEquals(2, LitePal.where("UserId = ?", "1001").find(DownDataInfo.class).size());
    }

    @Test
    public void linkAskedFromAnotherDeviceLogsOut() throws Exception {
        // Clears the saved login so the login screen asks for credentials.
        App.clearPreData();
        Activity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((AccountInputView) login.findViewById(R.id.piv_login_account)).getEditText().setText("demo");
        ((PasswordInputView) login.findViewById(R.id.piv_login_password)).getEditText().setText("demo123");
        login.findViewById(R.id.sv_login).performClick();
        assertTrue(Host.idleUntil(() -> login.isFinishing(), 5000));
        Activity main = next();
        View root = cloudTab(main);
        // Logs the same account in directly with a different agent, the password sent as its MD5,
        // so the app's own session is the older one.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/userinfo.php")
                .post(new FormBody.Builder().add("username", "demo").add("passwd", Utils.md5("demo123"))
                        .add("login", "1").add("agent", "other").build()).build()).execute().close();
        // The next link request shows the logged-out-elsewhere toast, then main finishes, the user
        // is cleared and the row is removed.
        tap(root, "notes.txt", 0);
        waitToast("您将被挤下线,稍后会自动退出");
        assertTrue(Host.idleUntil(main::isFinishing, 5000));
        assertEquals(null, App.getCurrentUserId());
        assertEquals(0, LitePal.where("FileId = ?", server.fileIdOf("demo", "notes.txt")).find(DownDataInfo.class).size());
        assertTrue(next() instanceof loginActivity);
    }

    @Test
    public void swipeMenuDeletesOnServer() throws Exception {
        View root = cloudTab();
        swipeDelete(root, "notes.txt");
        waitToast("删除成功");
        // The file is gone from the server's store.
        assertFalse(server.exists("demo", "notes.txt"));
        Host.idleUntil(() -> false, 500);
        tap(root, "report01.txt", 0); // the row that moved up in its place
        shadowOf(Looper.getMainLooper()).idle();
        // The only saved row is report01.txt, so the tap reached the row that moved up, not a
        // stale view.
        assertEquals("report01.txt", LitePal.where("UserId = ?", "1001").find(DownDataInfo.class).get(0).getFileName());
        tap(root, "Photos", 0);
        Activity photos = next();
        waitRows(root(photos), 1);
        // Removing the folder on the server first makes its delete request fail.
        DownloadUtil.deleteDirWihtFile(new File(server.dataDir(), "files/1001/Photos/2024"));
        swipeDelete(root(photos), "2024");
        waitToast("删除失败");
    }
}
