/*
 * Unlocks the app with the saved gesture pattern. The drawn cells become a string through
 * GesturePasswordSetActivity.toPassword, the same encoding used when the pattern was saved, and
 * that string is compared with App.getGesturepassword. A match opens MainActivity. A miss shows an
 * error and lets the user draw again, with no limit on attempts.
 */
package com.obrera.BbrDropbox.gesturepassword;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MainActivity;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.login.loginActivity2;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;

import java.util.List;

import butterknife.ButterKnife;

/**
 * 手势密码登录：图案正确进入主界面，"其他账号登录" 进入账号登录
 */
public class GesturePasswordLoginActivity extends AppCompatActivity {
    TextView userNameTv;
    TextView errorTv;
    NineCircularGridLayout nineGridLayout;
    TextView otherAccountLoginTv;
    LinearLayout zhLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_gesture_password_login);
        ButterKnife.bind(this);
        userNameTv.setText(App.getUserName());
        nineGridLayout.setOnGestureListener(new NineCircularGridLayout.OnGestureListener() {
            @Override
            public void onFinish(List<Integer> cells) {
                // The comparison starts from the drawn string, so a null stored password never
                // matches and does not throw.
                if (GesturePasswordSetActivity.toPassword(cells).equals(App.getGesturepassword())) {
                    startActivity(new Intent(GesturePasswordLoginActivity.this, MainActivity.class));
                    // Finishing takes the lock screen off the back stack, so Back from
                    // MainActivity cannot return to it.
                    finish();
                } else {
                    errorTv.setText("手势密码错误，请重新绘制");
                    nineGridLayout.showError();
                }
            }
        });
    }

    void onOtherAccountLoginTvClicked() {
        // Also finishes, so the account login replaces this screen instead of sitting above it.
        startActivity(new Intent(this, loginActivity2.class));
        finish();
    }
}
