/*
 * Sets a new gesture pattern or clears the stored one, depending on the Time extra (default 2). In
 * set mode the first valid drawing is held in firstPassword and previewed in the small grid, and a
 * second identical drawing saves it. In clear mode one drawing is checked against the stored
 * pattern. Every outcome ends in finishWith, which posts a FirstEvent before closing, so the
 * opening screen learns the result from the bus and not from an activity result.
 */
package com.obrera.BbrDropbox.gesturepassword;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.utils.FirstEvent;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;
import com.pingia.cn.gesturepassword.lib.NineCircularLittleGridLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import per.goweii.actionbarex.common.ActionBarCommon;

/**
 * 手势密码设置：Time 为 2 时绘制两次设置新密码，Time 为 1 时绘制原密码以清除；
 * 结果以 FirstEvent 发出："1" 已设置，"0" 已清除，"-1" 错误次数过多
 */
public class GesturePasswordSetActivity extends AppCompatActivity {
    /**
     * Shortest pattern accepted when setting. Shorter drawings are rejected before they are
     * compared or stored.
     */
    private static final int MIN_CELLS = 4;
    /**
     * Wrong attempts allowed in clear mode before the screen gives up with "-1".
     */
    private static final int MAX_ERRORS = 5;

    TextView setGestureTipTv;
    NineCircularGridLayout nineGridLayout;
    TextView setGestureAginTv;
    NineCircularLittleGridLayout nineGridLittleLayout;
    ActionBarCommon commonBack;

    /**
     * 1 means clear mode and anything else means set mode. It is read once, in onCreate.
     */
    private int time;
    /**
     * Null until the first valid drawing in set mode, and onViewClicked sets it back to null.
     */
    private String firstPassword;
    /**
     * Counts clear-mode mismatches only and is never reset while the screen is open.
     */
    private int errorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_gesture_password_set);
        ButterKnife.bind(this);
        time = getIntent().getIntExtra("Time", 2);
        commonBack.getTitleTextView().setText(getIntent().getStringExtra("Title"));
        if (time == 1) {
            setGestureAginTv.setVisibility(View.GONE);
            nineGridLittleLayout.setVisibility(View.GONE);
        }
        // Called once here to put the grids and tip text into their starting state for the chosen
        // mode.
        onViewClicked();
        nineGridLayout.setOnGestureListener(new NineCircularGridLayout.OnGestureListener() {
            @Override
            public void onFinish(List<Integer> cells) {
                if (time == 1) {
                    checkOld(toPassword(cells));
                } else {
                    setNew(cells);
                }
            }
        });
    }

    private void checkOld(String password) {
        if (password.equals(App.getGesturepassword())) {
            // Saving null is how the stored pattern is cleared.
            App.saveGesturepassword(null);
            finishWith("0");
            return;
        }
        errorCount++;
        // Example: after the first wrong drawing the tip says 4 tries remain, and the fifth wrong
        // drawing makes errorCount 5 and finishes with "-1".
        if (errorCount >= MAX_ERRORS) {
            finishWith("-1");
            return;
        }
        nineGridLayout.showError();
        setGestureTipTv.setText("密码错误，还可以再输入" + (MAX_ERRORS - errorCount) + "次");
    }

    private void setNew(List<Integer> cells) {
        // Checked first, so a too-short drawing is never compared and leaves firstPassword as it
        // was.
        if (cells.size() < MIN_CELLS) {
            nineGridLayout.showError();
            setGestureTipTv.setText("至少连接" + MIN_CELLS + "个点，请重新绘制");
        } else if (firstPassword == null) {
            firstPassword = toPassword(cells);
            // A copy of the cells, so the preview does not share the list the grid passed in.
            nineGridLittleLayout.setSelected(new ArrayList<>(cells));
            nineGridLayout.reset();
            setGestureTipTv.setText("请再次绘制手势密码");
        } else if (firstPassword.equals(toPassword(cells))) {
            App.saveGesturepassword(firstPassword);
            finishWith("1");
        } else {
            // A mismatch keeps firstPassword, so the next drawing is again compared with the first
            // one and is not a fresh start.
            nineGridLayout.showError();
            setGestureTipTv.setText("与上次绘制不一致，请重新绘制");
        }
    }

    private void finishWith(String msg) {
        // Posted before finish, so a subscriber on the opening screen receives the result.
        EventBus.getDefault().post(new FirstEvent(msg));
        finish();
    }

    /**
     * 重新设置：清除第一次绘制的图案
     */
    void onViewClicked() {
        firstPassword = null;
        nineGridLayout.reset();
        nineGridLittleLayout.setSelected(new ArrayList<Integer>());
        setGestureTipTv.setText(time == 1 ? "请绘制原手势密码" : "请绘制手势密码");
    }

    /**
     * Joins the cell numbers in drawing order, so cells 0, 1, 2, 5 give "0125". Both gesture
     * screens rely on this one encoding, and changing it would stop stored patterns from matching.
     */
    static String toPassword(List<Integer> cells) {
        StringBuilder sb = new StringBuilder();
        for (Integer cell : cells) {
            sb.append(cell);
        }
        return sb.toString();
    }
}
