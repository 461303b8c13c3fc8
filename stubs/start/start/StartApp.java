package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.R;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.ActionBarSearch;

/**
 * The start (README): the server stand-in on loopback, App created by Robolectric from the manifest, the
 * launcher activity launched; then prints each screen's visible texts (and those of a dialog that shows) and
 * writes its PNG under target/start/. Optional steps, as a user would take them, each acting on the dialog on
 * top when one shows, else on the top activity: -Dstart.steps="type:账号=demo|type:密码=demo123|click:登录"
 * type:LABEL=TEXT types into the edit field whose hint holds LABEL (type:=TEXT: the first edit field);
 * click:TEXT taps like a finger the view showing TEXT (exact text first, then contains); more:TEXT taps the
 * more arrow of the list row showing TEXT; bar:left / bar:right taps that icon of the action bar; draw:0-1-2-5
 * draws that pattern on the gesture grid (cells 0-8 row by row); back presses back; pull / up pulls to refresh
 * / loads more; wait:MS lets that much time pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-mdpi")
public class StartApp {
    private int shots;
    private int toasts;
    private final List<Activity> activities = new ArrayList<>();

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
        System.out.println("server stand-in: " + Host.start().baseUrl() + " (user demo / demo123)");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        show();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            System.out.println("== step " + step);
            String[] kv = step.split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            Dialog d = dialog();
            View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
            switch (kv[0]) {
                case "type":
                    String[] lv = arg.split("=", 2);
                    EditText e = need(find(root, lv[0], true), step);
                    e.setText(lv[1]);
                    break;
                case "click":
                    tap(root, need(find(root, arg, false), step));
                    break;
                case "more":
                    View row = need(find(root, arg, false), step);
                    while (row.getParent() != null && !(row.getParent() instanceof RecyclerView)) {
                        row = (View) row.getParent();
                    }
                    tap(root, need(row.findViewById(R.id.class_arrow_right), step));
                    break;
                case "bar":
                    tap(root, need(barIcon(root, arg.equals("left")), step));
                    break;
                case "draw":
                    draw(root, need(first(root, NineCircularGridLayout.class), step), arg.split("-"));
                    break;
                case "back":
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "pull":
                case "up":
                    RefreshLayout r = need(first(root, RefreshLayout.class), step);
                    if (!(kv[0].equals("pull") ? r.autoRefresh() : r.autoLoadMore())) {
                        System.out.println("the list is busy: " + r.getState());
                    }
                    break;
                case "wait":
                    Host.idleUntil(() -> false, Long.parseLong(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            show();
        }
    }

    private static <T> T need(T found, String step) {
        if (found == null) {
            throw new IllegalStateException("nothing on screen for step " + step);
        }
        return found;
    }

    /** The dialog showing on top of the top activity, if any. */
    private Dialog dialog() {
        Activity a = top();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == a) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void touch(View root, int action, long down, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** A finger's touch down and up at the centre of v's part on screen. */
    private static void tap(View root, View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, down, r.exactCenterX(), r.exactCenterY());
        Host.idleUntil(() -> false, 50);
        touch(root, MotionEvent.ACTION_UP, down, r.exactCenterX(), r.exactCenterY());
    }

    /** A finger drawn through the centres of the given cells of the 3x3 grid. */
    private static void draw(View root, View grid, String[] cells) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int c = Integer.parseInt(cells[i].trim());
            float x = at[0] + grid.getWidth() * (c % 3 * 2 + 1) / 6f, y = at[1] + grid.getHeight() * (c / 3 * 2 + 1) / 6f;
            touch(root, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, down, x, y);
            if (i == cells.length - 1) {
                touch(root, MotionEvent.ACTION_UP, down, x, y);
            }
        }
    }

    /** The outermost icon on the left or right half of the action bar on screen. */
    private static ImageView barIcon(View root, boolean left) {
        View bar = first(root, ActionBarCommon.class);
        List<ImageView> icons = new ArrayList<>();
        all(bar != null ? bar : first(root, ActionBarSearch.class), ImageView.class, icons);
        ImageView pick = null;
        float pickX = 0;
        for (ImageView iv : icons) {
            Rect r = new Rect();
            iv.getGlobalVisibleRect(r);
            if (left == r.exactCenterX() < root.getWidth() / 2f && (pick == null || left == r.exactCenterX() < pickX)) {
                pick = iv;
                pickX = r.exactCenterX();
            }
        }
        return pick;
    }

    private static <T> T first(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        all(v, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> void all(View v, Class<T> type, List<T> out) {
        if (v == null || !onScreen(v)) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private Activity top() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("started outside the app: " + next);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        throw new IllegalStateException("no activity on screen");
    }

    private void show() throws Exception {
        Host.idleUntil(() -> false, 1500);
        Activity a = top();
        Host.idleUntil(() -> false, 500);
        View decor = a.getWindow().getDecorView();
        // Drawing frames first lets scrolling views (the ViewPager after a tab click) settle before the texts are read.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 5; frame++) {
            decor.draw(new Canvas(bmp));
            Host.idleUntil(() -> false, 40);
        }
        decor.draw(new Canvas(bmp));
        System.out.println("== screen: " + a.getClass().getSimpleName());
        print(decor);
        Dialog d = dialog();
        if (d != null) {
            View top = d.getWindow().getDecorView();
            System.out.println("== dialog: " + d.getClass().getSimpleName());
            print(top);
            int[] at = new int[2], base = new int[2];
            top.getLocationOnScreen(at);
            decor.getLocationOnScreen(base);
            Canvas c = new Canvas(bmp);
            c.drawColor(0x80000000);
            c.translate(at[0] - base[0], at[1] - base[1]);
            top.draw(c);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File out = new File("target/start/" + (shots++) + "-" + a.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View v) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() == null ? "" : "[" + t.getHint() + "]");
            if (!s.isEmpty()) {
                System.out.println("  " + s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static View clickable(View v) {
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The on-screen edit field whose hint holds label, or the view showing label (exact text first, then contains). */
    private static <T extends TextView> T find(View v, String label, boolean edit) {
        T exact = find(v, label, edit, true);
        return exact != null ? exact : find(v, label, edit, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends TextView> T find(View v, String label, boolean edit, boolean exact) {
        if (onScreen(v) && v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = edit ? t.getHint() : t.getText();
            String text = s == null ? "" : s.toString();
            if ((edit ? v instanceof EditText : clickable(v) != null) && (exact ? text.equals(label) : text.contains(label))) {
                return (T) t;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), label, edit, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
