/*
 * Binds the gesture login screen's views to the activity's fields by looking each one up by
 * resource id under a root view. It also routes clicks on the zhClick row to the activity's
 * onOtherAccountLoginTvClicked. The constructor must run on the UI thread after the layout is in
 * place. unbind clears every bound field and the click listener, and works only once.
 */
package com.obrera.BbrDropbox.gesturepassword;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrera.BbrDropbox.R;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;

public class GesturePasswordLoginActivity_ViewBinding implements Unbinder {
    private GesturePasswordLoginActivity target;

    private View view7f080222;

    @UiThread
    public GesturePasswordLoginActivity_ViewBinding(GesturePasswordLoginActivity target) {
        // The window's decor view is the search root, so the content view must already be set or
        // every required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GesturePasswordLoginActivity_ViewBinding(final GesturePasswordLoginActivity target, View source) {
        this.target = target;

        View view;
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTv'", TextView.class);
        target.errorTv = Utils.findRequiredViewAsType(source, R.id.error_tv, "field 'errorTv'", TextView.class);
        target.nineGridLayout = Utils.findRequiredViewAsType(source, R.id.nine_grid_layout, "field 'nineGridLayout'", NineCircularGridLayout.class);
        target.otherAccountLoginTv = Utils.findRequiredViewAsType(source, R.id.other_account_login_tv, "field 'otherAccountLoginTv'", TextView.class);
        // The same view is both cast into zhLinearLayout and given the click listener. It is kept
        // in view7f080222 so that unbind can detach that listener later.
        view = Utils.findRequiredView(source, R.id.zhClick, "field 'zhLinearLayout' and method 'onOtherAccountLoginTvClicked'");
        target.zhLinearLayout = Utils.castView(view, R.id.zhClick, "field 'zhLinearLayout'", LinearLayout.class);
        view7f080222 = view;
        // The debouncing listener filters rapid repeat clicks, so a fast double tap calls the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOtherAccountLoginTvClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GesturePasswordLoginActivity target = this.target;
        // Because target is nulled on the first call, a second unbind throws here instead of
        // silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userNameTv = null;
        target.errorTv = null;
        target.nineGridLayout = null;
        target.otherAccountLoginTv = null;
        target.zhLinearLayout = null;

        // Detaching the listener drops the anonymous class's captured reference to the activity.
        view7f080222.setOnClickListener(null);
        view7f080222 = null;
    }
}
