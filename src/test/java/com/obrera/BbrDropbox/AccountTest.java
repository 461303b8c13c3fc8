/*
 * Robolectric tests for the account page and the gesture password flows, each driven through real
 * screens against the local server that Host starts before every test. A helper logs the demo
 * account in through the login screen, opens MainActivity from the intent the login started, and
 * takes its fourth fragment's view as the account page. Started activities are read from the
 * application's queue of started intents, so each next() call consumes one. Patterns are drawn as
 * synthetic touch sequences over a three by three grid. Every activity opened through open() is
 * recorded and taken down after the test, before the server stops.
 */
package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.gesturepassword.GesturePasswordLoginActivity;
import com.obrera.BbrDropbox.gesturepassword.GesturePasswordSetActivity;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.login.loginActivity2;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.Utils;
import com.obrera.BbrDropbox.widget.AccountInputView;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    /**
     * Controllers of the activities opened by open(), so tearDown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        server.setVipEndTime("demo", 1767268800L); // 2026-01-01 12:00 UTC
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        Host.stop();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        // The condition never holds, so this idles the main looper for the full 200 ms, letting
        // first loads run before the activity is returned.
        Host.idleUntil(() -> false, 200);
        return c.get();
    }

    private static Intent next() {
        // Removes and returns the next started intent, or null when none is queued, so assertions
        // on it also check order.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Class<?> nextClass() throws ClassNotFoundException {
        // Fails with a NullPointerException when nothing was started, because next() then returns
        // null.
        return Class.forName(next().getComponent().getClassName());
    }

    /** Logs demo in through the real login screen and returns the account page of MainActivity. */
    private View accountPage() {
        loginActivity login = open(loginActivity.class, new Intent());
        ((AccountInputView) login.findViewById(R.id.piv_login_account)).getEditText().setText("demo");
        ((AccountInputView) login.findViewById(R.id.piv_login_password)).getEditText().setText("demo123");
        login.findViewById(R.id.sv_login).performClick();
        // Login finishes itself once the server answers; 5000 ms is only the upper bound.
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        MainActivity main = open(MainActivity.class, next());
        // Index 3 is the fourth fragment held by the fragment manager, which these tests use as
        // the account page.
        return main.getSupportFragmentManager().getFragments().get(3).getView();
    }

    /**
     * Sends ACTION_DOWN on the first cell, ACTION_MOVE on each later cell and ACTION_UP repeated
     * on the last, cells.length + 1 events 10 ms apart; for 0, 1, 2, 5 that is DOWN 0, MOVE 1,
     * MOVE 2, MOVE 5, UP 5. Cells run 0 to 8 row by row and cell c is hit at column c % 3, row c /
     * 3, so cell 5 lands at x = 5/6 width, y = 3/6 height. cells must not be empty, as the first
     * index would then be -1.
     */
    private static void draw(NineCircularGridLayout grid, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length + 1; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = grid.getWidth() * (c % 3 * 2 + 1) / 6f, y = grid.getHeight() * (c / 3 * 2 + 1) / 6f;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
        }
    }

    /**
     * Taps the gesture entry and checks the Time extra before opening the screen: the tests expect
     * 2 with no stored pattern and 1 with one, and a missing extra reads as 0.
     */
    private GesturePasswordSetActivity openGestureSetting(View page, int time) throws Exception {
        page.findViewById(R.id.gestTapClck).performClick();
        Intent intent = next();
        assertEquals(time, intent.getIntExtra("Time", 0));
        return open(GesturePasswordSetActivity.class, intent);
    }

    private static void idle() {
        // Runs queued main-thread work for 100 ms without waiting on any condition.
        Host.idleUntil(() -> false, 100);
    }

    // Account page shows the account, refresh fetches it again, VIP and feedback open their pages.
    @Test
    public void accountPageShowsRefreshesAndOpensLinks() throws Exception {
        View page = accountPage();
        assertEquals("demo", ((TextView) page.findViewById(R.id.tv_show_read_later_title)).getText().toString());
        assertEquals("demo@example.com", ((TextView) page.findViewById(R.id.tv_hide_open_desc)).getText().toString());
        TextView vip = page.findViewById(R.id.tv_show_banner_desc);
        assertEquals("2026年01月01日", vip.getText().toString());

        // Changing the server's value means the refresh below must fetch the account again rather
        // than reuse what login returned.
        server.setVipEndTime("demo", 1798804800L); // 2027-01-01 12:00 UTC
        page.findViewById(R.id.btnRefresh).performClick();
        // The refresh answer arrives asynchronously, so the test waits for the text to change.
        assertTrue(Host.idleUntil(() -> "2027年01月01日".contentEquals(vip.getText()), 5000));
        // The refreshed end time is also saved to preferences as the raw epoch-second string.
        assertEquals("1798804800", App.simplePreferences.getVip_end_time());

        page.findViewById(R.id.nologin_buy).performClick();
        // The VIP purchase link carries uid 1001 and a key that is the MD5 of the uid joined with
        // a fixed suffix.
        assertEquals("https://www.vendor.example/wap.php?action=vip&uid=1001&bkey=" + Utils.md5("1001YOUR_BKEY_SALT"),
                next().getDataString());
        page.findViewById(R.id.txvExite2).performClick();
        assertEquals("https://www.vendor.example/fankui.php?url=app&uid=1001", next().getDataString());

        CommonConst.comomBaseApi = server.baseUrl() + "down/"; // the server answers an error status
        page.findViewById(R.id.btnRefresh).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("更新数据异常"), 5000));
    }

    // Log out asks first; yes deletes unfinished downloads of the user, clears the account, opens login.
    @Test
    public void logoutAsksThenClearsAccountAndUnfinishedDownloads() throws Exception {
        View page = accountPage();
        // Saves two rows for user 1001, one unfinished (isComplete 0) and one complete (1), so
        // logout's selective delete can be checked.
        for (int complete = 0; complete < 2; complete++) {
            DownDataInfo row = new DownDataInfo();
            row.setUserId("1001");
            row.setFileName("f" + complete);
            row.setIsComplete(complete);
            row.save();
        }
        page.findViewById(R.id.txvExite).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels: the user id stays and no activity is started.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1001", App.getCurrentUserId());
        assertNull(next());

        page.findViewById(R.id.txvExite).performClick();
        // Confirming logs out: user id and name are cleared and the login screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(App.getCurrentUserId());
        assertNull(App.getUserName());
        assertEquals(loginActivity.class, nextClass());
        // Exactly one row is left for the user, and it is the complete one.
        List<DownDataInfo> left = LitePal.where("userId=?", "1001").find(DownDataInfo.class);
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).getIsComplete());
    }

    // Set a pattern by drawing it twice, then clear it by drawing it again; the switch follows.
    @Test
    public void setThenClearGesturePassword() throws Exception {
        View page = accountPage();
        SwitchCompat toggle = page.findViewById(R.id.sc_web_swipeback_edge);
        assertFalse(toggle.isChecked());
        // No pattern is stored yet, so the setting screen opens in set mode with Time 2.
        GesturePasswordSetActivity set = openGestureSetting(page, 2);
        NineCircularGridLayout grid = set.findViewById(R.id.nine_grid_layout);
        // The first drawing is only remembered; nothing is saved until a second drawing matches
        // it.
        draw(grid, 0, 1, 2, 5);
        assertNull(App.getGesturepassword());
        draw(grid, 0, 1, 2, 5);
        idle();
        // The pattern is stored as the cell digits in drawing order, so 0, 1, 2, 5 gives "0125".
        assertEquals("0125", App.getGesturepassword());
        assertTrue(set.isFinishing());
        // The account page's switch, still alive beneath, now reflects the stored pattern.
        assertTrue(toggle.isChecked());

        // With a pattern stored the entry opens with Time 1, and drawing the same pattern clears
        // it.
        GesturePasswordSetActivity clear = openGestureSetting(page, 1);
        draw(clear.findViewById(R.id.nine_grid_layout), 0, 1, 2, 5);
        idle();
        assertNull(App.getGesturepassword());
        assertTrue(clear.isFinishing());
        assertFalse(toggle.isChecked());
    }

    // A second drawing unlike the first is refused; "重新设置" starts over; too many wrong old patterns log out.
    @Test
    public void gestureRulesRefuseMismatchRestartAndLogOutAfterFailures() throws Exception {
        View page = accountPage();
        GesturePasswordSetActivity set = openGestureSetting(page, 2);
        NineCircularGridLayout grid = set.findViewById(R.id.nine_grid_layout);
        draw(grid, 0, 1, 2, 5);
        // A second drawing unlike the first is refused: nothing is saved and the screen stays
        // open.
        draw(grid, 6, 7, 8, 5);
        assertNull(App.getGesturepassword());
        assertFalse(set.isFinishing());
        // The reset link drops the first drawing, so the next two drawings form a fresh pair.
        set.findViewById(R.id.set_gesture_agin_tv).performClick();
        draw(grid, 6, 7, 8, 5);
        draw(grid, 6, 7, 8, 5);
        idle();
        assertEquals("6785", App.getGesturepassword());

        GesturePasswordSetActivity check = openGestureSetting(page, 1);
        NineCircularGridLayout oldGrid = check.findViewById(R.id.nine_grid_layout);
        // Keeps drawing a wrong old pattern until the screen finishes, so the loop does not assume
        // how many tries the app allows.
        while (!check.isFinishing()) {
            draw(oldGrid, 0, 4, 8, 7);
        }
        idle();
        // After the failed tries both the account and the pattern are cleared and login is
        // started.
        assertNull(App.getCurrentUserId());
        assertNull(App.getGesturepassword());
        assertEquals(loginActivity.class, nextClass());
    }

    // With a stored pattern the app opens on gesture login: wrong → error, right → main, account login entry.
    @Test
    public void gestureLoginScreen() throws Exception {
        // A logged-in user with pattern "0125" is saved before any screen opens, so opening login
        // forwards to the gesture login screen.
        App.saveUserId("1001");
        App.saveUsername("demo");
        App.saveGesturepassword("0125");
        open(loginActivity.class, new Intent());
        GesturePasswordLoginActivity a = open(GesturePasswordLoginActivity.class, next());
        assertEquals("demo", ((TextView) a.findViewById(R.id.user_name_tv)).getText().toString());
        NineCircularGridLayout grid = a.findViewById(R.id.nine_grid_layout);
        // 0, 1, 2, 4 differs from "0125" only in its last cell: the error text shows and nothing
        // is started.
        draw(grid, 0, 1, 2, 4);
        assertEquals("手势密码错误，请重新绘制", ((TextView) a.findViewById(R.id.error_tv)).getText().toString());
        assertNull(next());
        // The right pattern starts MainActivity and finishes the gesture screen.
        draw(grid, 0, 1, 2, 5);
        assertEquals(MainActivity.class, nextClass());
        assertTrue(a.isFinishing());

        // Opened with an empty intent just to reach the entry for switching to account login.
        GesturePasswordLoginActivity b = open(GesturePasswordLoginActivity.class, new Intent());
        b.findViewById(R.id.zhClick).performClick();
        idle(); // lets ButterKnife's click debounce re-enable clicks, as the device's looper would
        assertEquals(loginActivity2.class, nextClass());
    }
}
