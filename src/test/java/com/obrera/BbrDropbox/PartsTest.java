/*
 * Tests self-contained pieces of the app under Robolectric: network-state tracking, the reward
 * countdown dialog, click debouncing and MainAdapter rows. Each test builds its own context or
 * throwaway activity. Timed behaviour is driven through idle(), which moves the main looper's
 * clock forward instead of waiting in real time.
 */
package com.obrera.BbrDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.MediaPlayer.netstate.NetBus;
import com.obrera.BbrDropbox.MediaPlayer.netstate.NetCompat;
import com.obrera.BbrDropbox.MediaPlayer.netstate.NetChangeReceiver;
import com.obrera.BbrDropbox.MediaPlayer.netstate.NetState;
import com.obrera.BbrDropbox.adapter.MainAdapter;
import com.obrera.BbrDropbox.callback.OnClickListener2;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.testAd.AdDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network state, reward countdown dialog, click debouncing, MainAdapter rows. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span,
     * which is how countdowns and debounce windows pass in these tests.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- network state ----

    @Test
    public void netCompatKeepsTheStateAndTellsListenersOnChange() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        List<Integer> seen = new ArrayList<>();
        // NetBus is a singleton; the listener records each state it broadcasts.
        NetBus.getIns().addListener(seen::add);

        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first reset reads Wi-Fi and broadcasts it; the second sees no change and broadcasts
        // nothing, so Wi-Fi appears only once in seen.
        NetCompat.reset(ctx);
        NetCompat.reset(ctx); // no change: no news
        cm.setActiveNetworkInfo(null);
        // After the active info is cleared, onLost must yield UN_CONNECTED, and onAvailable with
        // mobile info must yield CONNECTED_MOBILE.
        for (ConnectivityManager.NetworkCallback cb : cm.getNetworkCallbacks()) cb.onLost(null); // App.onCreate's init follows changes
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback cb : cm.getNetworkCallbacks()) cb.onAvailable(null);
        assertEquals(Arrays.asList(NetState.CONNECTED_WIFI, NetState.UN_CONNECTED, NetState.CONNECTED_MOBILE), seen);

        // The manifest must declare NetChangeReceiver as the first receiver in this package for
        // connectivity broadcasts.
        assertEquals(NetChangeReceiver.class.getName(), ctx.getPackageManager().queryBroadcastReceivers(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(ctx.getPackageName()), 0)
                .get(0).activityInfo.name);
    }

    // ---- reward countdown dialog ----

    @Test
    public void adDialogCountsDownToShowAdAndCancelGivesCancelAd() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AdDialogFragment.AdDialogInteractionListener l = new AdDialogFragment.AdDialogInteractionListener() {
            @Override
            public void onShowAd() {
                calls.add("show");
            }

            @Override
            public void onCancelAd() {
                calls.add("cancel");
            }
        };
        AdDialogFragment ad = AdDialogFragment.newInstance(10, "金币");
        ad.setAdDialogInteractionListener(l);
        ad.show(act.getSupportFragmentManager(), "ad");
        // 100 ms lets the dialog show, and its timer starts counting down from 5.
        idle(100);
        android.app.Dialog dialog = ad.getDialog();
        TextView timer = dialog.findViewById(R.id.timer);
        assertEquals("广告将在 5 秒后开始播放", timer.getText().toString());
        // Two more seconds bring the text from 5 to 3, so the countdown ticks once per second.
        idle(2000);
        assertEquals("广告将在 3 秒后开始播放", timer.getText().toString());
        assertTrue(calls.isEmpty());
        // By now 5100 ms have passed; the countdown has ended, onShowAd has fired once and the
        // dialog is dismissed.
        idle(3000);
        assertEquals(Arrays.asList("show"), calls);
        assertFalse(dialog.isShowing());

        AdDialogFragment ad2 = AdDialogFragment.newInstance(10, "金币");
        ad2.setAdDialogInteractionListener(l);
        ad2.show(act.getSupportFragmentManager(), "ad2");
        idle(1000);
        ((AlertDialog) ad2.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling well past the time the countdown would end adds only "cancel", so cancelling
        // stops the countdown before onShowAd can fire.
        idle(6000);
        assertEquals(Arrays.asList("show", "cancel"), calls);
    }

    // ---- click debouncing ----

    @Test
    public void onlyTheFirstClickOfABurstGetsThrough() {
        View v = new View(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener change the count.
        int[] n = {0};
        v.setOnClickListener(new OnClickListener2() {
            @Override
            public void onClick2(View view) {
                n[0]++;
            }
        });
        // The first click gets through; the two clicks 100 ms later fall inside the debounce
        // window and are dropped.
        v.performClick();
        idle(100);
        v.performClick();
        v.performClick();
        assertEquals(1, n[0]);
        // 1500 ms after the dropped clicks the window has passed, so the next click counts.
        idle(1500);
        v.performClick();
        assertEquals(2, n[0]);
    }

    // ---- MainAdapter rows ----

    @Test
    public void mainAdapterShowsNameTimeAndFolderOrDefaultIcon() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(act);
        rv.setLayoutManager(new LinearLayoutManager(act));
        act.setContentView(rv);
        // The adapter's own notifyDataSetChanged(List) overload replaces its rows.
        MainAdapter adapter = new MainAdapter(act);
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged(Arrays.asList(row("Photos", "2024-01-02", "1"), row("a.txt", "2024-03-04", "0")));
        // Measuring and laying out by hand makes the RecyclerView create and bind both rows
        // without a window pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        String[] want = {"Photos", "2024-01-02", "a.txt", "2024-03-04"};
        // A folder value of "1" should show the folder icon, and "0" the default icon.
        int[] icons = {R.mipmap.folder_large_136x136, R.mipmap.packageno};
        for (int i = 0; i < 2; i++) {
            View item = rv.getChildAt(i);
            assertEquals(want[2 * i], ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(want[2 * i + 1], ((TextView) item.findViewById(R.id.tv_desc)).getText().toString());
            Bitmap shown = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.iv_album_pic)).getDrawable()).getBitmap();
            assertTrue(shown.sameAs(BitmapFactory.decodeResource(act.getResources(), icons[i])));
            // The negative check confirms that the two icons differ, so the positive check really
            // tells them apart.
            assertFalse(shown.sameAs(BitmapFactory.decodeResource(act.getResources(), icons[1 - i])));
        }
    }

    /**
     * Builds one row; the folder flag is passed as a string, as setFolder takes it.
     */
    private static MainUserModel row(String name, String time, String folder) {
        MainUserModel m = new MainUserModel();
        m.setName(name);
        m.setTime(time);
        m.setFolder(folder);
        return m;
    }
}
