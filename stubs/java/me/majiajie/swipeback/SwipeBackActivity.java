// Stand-in for me.majiajie.swipeback.SwipeBackActivity (SwipeBack library, not served by any registry):
// the base activity of swipe-to-go-back screens; the gesture itself is not emulated here.
package me.majiajie.swipeback;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
