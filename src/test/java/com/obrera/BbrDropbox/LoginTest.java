/*
 * Drives the login screens, share-link routing and the main screen under Robolectric, against a
 * stub server started fresh for each test. Every activity is opened through open(), which records
 * its controller so tearDown can end its lifecycle before the server stops. next() takes the next
 * started-activity intent from the shadow application, so a test can check where a screen routed.
 * Account state is seeded through App's save methods before a screen opens, and outcomes that
 * depend on the network are awaited with Host.idleUntil and a timeout.
 */
package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.gesturepassword.GesturePasswordLoginActivity;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.login.loginActivity2;
import com.obrera.BbrDropbox.module.CloudFragment;
import com.obrera.BbrDropbox.module.CsFragment;
import com.obrera.BbrDropbox.module.HomeFragment;
import com.obrera.BbrDropbox.module.MyFragment;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.Utils;
import com.obrera.BbrDropbox.widget.AccountInputView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Started in setUp; tests use it to seed notices, look up file ids and check which files were
     * saved.
     */
    private StubServer server;
    /**
     * Controllers of every activity opened via open(), kept so tearDown can end each one's
     * lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Each activity goes through pause, stop and destroy before Host.stop runs below.
            c.pause().stop().destroy();
        }
        Host.stop();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible, so the activity is on screen and any
        // routing it does at launch has already happened.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Each call removes the intent it returns from the shadow's queue, so a later call sees the
     * following start, or null if there is none.
     */
    private static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Seeds the stored account that the launcher and MainActivity read as a logged-in user; the
     * values match the account the login tests type in.
     */
    private static void loggedIn() {
        App.saveUserId("1001");
        App.saveUsername("demo");
        App.savePassword("demo123");
    }

    /**
     * Fills both account fields and clicks the login button; any reply from the server arrives
     * later, which is why callers poll with Host.idleUntil.
     */
    private static void type(Activity a, String name, String password) {
        ((AccountInputView) a.findViewById(R.id.piv_login_account)).getEditText().setText(name);
        ((AccountInputView) a.findViewById(R.id.piv_login_password)).getEditText().setText(password);
        a.findViewById(R.id.sv_login).performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null. Buttons
     * extend TextView, so a dialog's confirm button can be found by its label.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Builds the data URI for a VIEW intent with fileid and key query parameters; neither value is
     * encoded.
     */
    private static Uri shareLink(String fileId, String key) {
        return Uri.parse("https://www.cloudfiles.example/share?fileid=" + fileId + "&key=" + key);
    }

    // The launcher shows the form when nobody is logged in, else routes by the stored state.
    @Test
    public void launcherRoutesByStoredState() {
        loginActivity form = open(loginActivity.class, new Intent());
        assertFalse(form.isFinishing());
        // A null here shows that the form started no other activity.
        assertNull(next());

        loggedIn();
        // With a stored account, the launcher finishes itself during setup and starts MainActivity
        // instead.
        assertTrue(open(loginActivity.class, new Intent()).isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // A stored gesture password sends the launcher to the gesture screen rather than straight
        // to MainActivity.
        App.saveGesturepassword("0125");
        open(loginActivity.class, new Intent());
        assertEquals(GesturePasswordLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    // Right account → saved, MainActivity.
    @Test
    public void loginSavesAccountAndOpensMain() {
        loginActivity a = open(loginActivity.class, new Intent());
        type(a, "demo", "demo123");
        assertTrue(Host.idleUntil(a::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1001", App.getCurrentUserId());
        assertEquals("demo", App.getUserName());
        assertEquals("demo123", App.getPassworrd());
    }

    // Wrong password and an empty field are refused with the same toast, nothing saved.
    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        loginActivity a = open(loginActivity.class, new Intent());
        // The same activity receives all three attempts: a wrong password, an empty name and an
        // empty password.
        for (String[] in : new String[][]{{"demo", "wrong"}, {"", "demo123"}, {"demo", ""}}) {
            // Reset before each attempt so the poll below only matches the toast from this
            // attempt.
            ShadowToast.reset();
            type(a, in[0], in[1]);
            assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("账号或者密码不正确"), 5000));
        }
        // None of the three attempts finishes the form.
        assertFalse(a.isFinishing());
        assertNull(App.getCurrentUserId());
    }

    // A server notice (status 2 with a link) shows the alert, its button opens the link, no login.
    @Test
    public void serverNoticeShowsAlertOpeningLink() throws Exception {
        // Makes the stub server answer this account's login with a notice text and a link.
        server.setNotice("demo", "服务维护中", "https://www.cloudfiles.example/notice");
        loginActivity a = open(loginActivity.class, new Intent());
        type(a, "demo", "demo123");
        // Polls until a dialog is showing whose view tree contains the notice text.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "服务维护中") != null, 5000));
        // Clicks the dialog's confirm button, found by its label.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.cloudfiles.example/notice", view.getDataString());
        assertFalse(a.isFinishing());
        assertNull(App.getCurrentUserId());
    }

    // An error status from the server is a login error on both login screens, nothing saved.
    @Test
    public void errorStatusIsALoginError() {
        // Points the static base API at a path on the stub server, so both login screens below
        // send their requests there and get the error status.
        CommonConst.comomBaseApi = server.baseUrl() + "down/";
        type(open(loginActivity.class, new Intent()), "demo", "demo123");
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("登录异常"), 5000));
        ShadowToast.reset();
        // The second login screen is opened while the first is still open; both use the same base
        // API.
        type(open(loginActivity2.class, new Intent()), "demo", "demo123");
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("登录异常"), 5000));
        assertNull(App.getCurrentUserId());
    }

    // The action bar's register and help texts open their pages.
    @Test
    public void actionBarLinksOpenPages() {
        loginActivity a = open(loginActivity.class, new Intent());
        // Both links are searched for only inside the action bar view.
        View bar = a.findViewById(R.id.abc);
        withText(bar, "注册").performClick();
        assertEquals("https://www.cloudfiles.example/wap.php?action=register", next().getDataString());
        withText(bar, "帮助").performClick();
        Intent help = next();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help address is built from comomBaseApi as it stands when the button is clicked.
        assertEquals(CommonConst.comomBaseApi + "api/url.php?id=1", help.getDataString());
    }

    // A share link opened while logged in reaches MainActivity; its tabs save the file once.
    @Test
    public void shareLinkSavesFileToMyDiskOnce() {
        loggedIn();
        // The shared file is looked up on another user's disk on the stub server.
        String id = server.fileIdOf("alice", "shared.txt");
        // The key is the MD5 of the file id plus a fixed suffix; shareLinkLoggedOutChecksKey shows
        // that any other key is rejected.
        String key = Utils.md5(id + "SHARE_LINK_SALT");
        // While logged in, the launcher passes the link's fileid and key on as extras of the
        // MainActivity intent.
        open(loginActivity.class, new Intent(Intent.ACTION_VIEW, shareLink(id, key)));
        Intent main = next();
        assertEquals(id, main.getStringExtra("fileid"));
        assertEquals(key, main.getStringExtra("sharekey"));
        // Opening MainActivity with that intent starts the save into the current user's disk.
        open(MainActivity.class, main);
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("保存到我的网盘成功"), 5000));
        // One more second of idling lets any second save attempt finish, so the missing "(1)" copy
        // shows that the file was saved only once.
        Host.idleUntil(() -> false, 1000);
        assertTrue(server.exists("demo", "shared.txt"));
        assertFalse(server.exists("demo", "shared(1).txt"));
        assertFalse(ShadowToast.showedToast("校验失败,请重新获取转存链接！"));
    }

    // Logged out, the link's key is only checked.
    @Test
    public void shareLinkLoggedOutChecksKey() {
        String id = server.fileIdOf("alice", "shared.txt");
        open(loginActivity.class, new Intent(Intent.ACTION_VIEW, shareLink(id, Utils.md5(id + "SHARE_LINK_SALT"))));
        assertEquals("校验正常,请先登录!", ShadowToast.getTextOfLatestToast());
        // The second link carries a key that does not match, and it gets the failure toast.
        open(loginActivity.class, new Intent(Intent.ACTION_VIEW, shareLink(id, "bad")));
        assertEquals("校验失败,请重新获取转存链接！", ShadowToast.getTextOfLatestToast());
        // With no one logged in, neither link starts an activity.
        assertNull(next());
    }

    // Four tabs in the ViewPager; download events reach the bound DownloadService's binder.
    @Test
    public void mainShowsFourTabsAndForwardsDownloadEvents() {
        loggedIn();
        final List<String> calls = new ArrayList<>();
        // A real service instance is needed so that its inner DownloadBinder class can be
        // subclassed here.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        Application app = RuntimeEnvironment.getApplication();
        // Binding to DownloadService now hands MainActivity this recording binder in place of the
        // service's own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.new DownloadBinder() {
                    @Override public void pauseAll() { calls.add("pauseAll"); }
                    @Override public void deleteAllTask() { calls.add("deleteAllTask"); }
                    @Override public void resuAll() { calls.add("resuAll"); }
                });
        MainActivity main = open(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] tabs = {HomeFragment.class, CloudFragment.class, CsFragment.class, MyFragment.class};
        String[] titles = {"本地", "网盘", "传输", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            // The fragment manager's list is expected in the same order as the pager positions.
            assertTrue(main.getSupportFragmentManager().getFragments().get(i).getClass() == tabs[i]);
        }
        // The short idle lets the service connection reach MainActivity before any events are
        // posted.
        Host.idleUntil(() -> false, 300);
        EventBus.getDefault().post(new DownloadEvent("pauseAll"));
        EventBus.getDefault().post(new DownloadEvent("deleteAllTask"));
        // The event name "resumeAll" ends in a call to the binder's resuAll, as the expected list
        // shows.
        EventBus.getDefault().post(new DownloadEvent("resumeAll"));
        // No idling happens between the posts and this check, so the events must be handled on the
        // posting thread as they are posted.
        assertEquals(List.of("pauseAll", "deleteAllTask", "resuAll"), calls);
    }

    // Re-login fills in the stored name and opens MainActivity as a new task.
    @Test
    public void reloginFillsNameAndStartsNewTask() {
        App.saveUsername("demo");
        loginActivity2 a = open(loginActivity2.class, new Intent());
        AccountInputView name = a.findViewById(R.id.piv_login_account);
        // The name field is filled in from the stored username.
        assertEquals("demo", name.getText().toString());
        ((AccountInputView) a.findViewById(R.id.piv_login_password)).getEditText().setText("demo123");
        a.findViewById(R.id.sv_login).performClick();
        assertTrue(Host.idleUntil(a::isFinishing, 5000));
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly these two, not merely include them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("1001", App.getCurrentUserId());
    }
}
