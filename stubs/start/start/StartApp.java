package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the server stand-in on loopback, App created by Robolectric from the manifest, the
 * launcher activity launched; then prints each screen's visible texts and writes its PNG under target/start/.
 * Optional steps, as a user would take them: -Dstart.steps="type:账号=demo|type:密码=demo123|click:登录|click:网盘"
 * (type into the edit field whose hint contains the label; click the view showing that text).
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
            Activity a = top();
            if (kv[0].equals("type")) {
                String[] lv = kv[1].split("=", 2);
                EditText e = find(a.getWindow().getDecorView(), lv[0], true);
                e.setText(lv[1]);
            } else {
                View v = find(a.getWindow().getDecorView(), kv[1], false);
                v.performClick();
            }
            show();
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
        // Drawing first lets scrolling views (the ViewPager after a tab click) settle before the texts are read.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        System.out.println("== screen: " + a.getClass().getSimpleName());
        print(decor);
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

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, String label, boolean edit) {
        if (onScreen(v) && v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = edit ? t.getHint() : t.getText();
            if ((edit ? v instanceof EditText : clickable(v) != null) && s != null && s.toString().contains(label)) {
                return (T) (edit ? v : clickable(v));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), label, edit);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
