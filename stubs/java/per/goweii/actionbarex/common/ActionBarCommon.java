// Stand-in for per.goweii.actionbarex.common.ActionBarCommon (ActionBarEx, not served by any registry):
// a bar with left icon, left text, centred title, right text and right icon, set from the XML attributes
// abc_leftIcon, abc_leftText, abc_titleText, abc_rightText, abc_rightIcon; parts not given are GONE.
// The left icon finishes the hosting activity unless a listener is set.
package per.goweii.actionbarex.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class ActionBarCommon extends FrameLayout {
    private final ImageView leftIcon, rightIcon;
    private final TextView leftText, titleText, rightText;

    public ActionBarCommon(Context context) {
        this(context, null);
    }

    public ActionBarCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] texts = new String[5];
        int[] res = new int[5];
        read(context, attrs, new String[]{"abc_leftIcon", "abc_leftText", "abc_titleText", "abc_rightText", "abc_rightIcon"}, texts, res);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(context, 48));
        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = icon(context, res[0]);
        leftText = text(context, texts[1]);
        left.addView(leftIcon);
        left.addView(leftText);
        titleText = text(context, texts[2]);
        titleText.setVisibility(VISIBLE);
        titleText.setTextSize(18);
        titleText.setSingleLine();
        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightText = text(context, texts[3]);
        rightIcon = icon(context, res[4]);
        right.addView(rightText);
        right.addView(rightIcon);
        addView(left, new LayoutParams(-2, -1, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(titleText, new LayoutParams(-2, -2, Gravity.CENTER));
        addView(right, new LayoutParams(-2, -1, Gravity.END | Gravity.CENTER_VERTICAL));
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
    }

    /** Reads this app's attributes by name (no R class): each one's string into texts, its resource id into res. */
    static void read(Context context, AttributeSet attrs, String[] names, String[] texts, int[] res) {
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        for (int i = 0; i < names.length; i++) {
            if (ids[i] == 0) continue;
            int k = Arrays.binarySearch(sorted, ids[i]);
            texts[i] = a.getString(k);
            res[i] = a.getResourceId(k, 0);
        }
        a.recycle();
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static ImageView icon(Context context, int res) {
        ImageView iv = new ImageView(context);
        int pad = dp(context, 12);
        iv.setPadding(pad, pad, pad, pad);
        iv.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        if (res != 0) iv.setImageResource(res);
        iv.setVisibility(res != 0 ? VISIBLE : GONE);
        return iv;
    }

    static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        int pad = dp(context, 12);
        tv.setPadding(pad, 0, pad, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(15);
        tv.setText(s);
        tv.setVisibility(s != null && s.length() > 0 ? VISIBLE : GONE);
        return tv;
    }

    static OnClickListener wrap(final OnActionBarChildClickListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        };
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public void setOnLeftTextClickListener(OnActionBarChildClickListener listener) {
        leftText.setOnClickListener(wrap(listener));
    }

    public void setOnRightTextClickListener(OnActionBarChildClickListener listener) {
        rightText.setOnClickListener(wrap(listener));
    }

    public void setOnRightIconClickListener(OnActionBarChildClickListener listener) {
        rightIcon.setOnClickListener(wrap(listener));
    }
}
