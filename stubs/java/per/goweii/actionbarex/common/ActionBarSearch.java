// Stand-in for per.goweii.actionbarex.common.ActionBarSearch (ActionBarEx, not served by any registry):
// a bar with left icon, a search EditText and right text, set from the XML attributes abs_leftIcon,
// abs_hint, abs_rightText; parts not given are GONE. The left icon finishes the hosting activity.
package per.goweii.actionbarex.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarSearch extends LinearLayout {
    private final EditText editText;
    private final TextView rightText;

    public ActionBarSearch(Context context) {
        this(context, null);
    }

    public ActionBarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] texts = new String[3];
        int[] res = new int[3];
        ActionBarCommon.read(context, attrs, new String[]{"abs_leftIcon", "abs_hint", "abs_rightText"}, texts, res);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(ActionBarCommon.dp(context, 48));
        ImageView leftIcon = ActionBarCommon.icon(context, res[0]);
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setHint(texts[1]);
        rightText = ActionBarCommon.text(context, texts[2]);
        addView(leftIcon);
        addView(editText, new LayoutParams(0, -2, 1));
        addView(rightText, new LayoutParams(-2, -1));
    }

    public EditText getEditTextView() {
        return editText;
    }

    public void setOnRightTextClickListener(OnActionBarChildClickListener listener) {
        rightText.setOnClickListener(ActionBarCommon.wrap(listener));
    }
}
