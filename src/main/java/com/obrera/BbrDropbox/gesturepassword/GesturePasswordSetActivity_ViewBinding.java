/*
 * Binds the gesture-setup screen's tip text, its large and small nine-circle grids, the action bar
 * and the set_gesture_agin_tv text to the activity's fields. Clicks on that text are forwarded to
 * onViewClicked. The one-argument constructor searches from the window's decor view. unbind nulls
 * every bound field, detaches the listener, and throws if called again.
 */
package com.obrera.BbrDropbox.gesturepassword;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrera.BbrDropbox.R;
import com.pingia.cn.gesturepassword.lib.NineCircularGridLayout;
import com.pingia.cn.gesturepassword.lib.NineCircularLittleGridLayout;

import per.goweii.actionbarex.common.ActionBarCommon;

public class GesturePasswordSetActivity_ViewBinding implements Unbinder {
    private GesturePasswordSetActivity target;

    private View view7f080195;

    @UiThread
    public GesturePasswordSetActivity_ViewBinding(GesturePasswordSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GesturePasswordSetActivity_ViewBinding(final GesturePasswordSetActivity target, View source) {
        this.target = target;

        View view;
        target.setGestureTipTv = Utils.findRequiredViewAsType(source, R.id.set_gesture_tip_tv, "field 'setGestureTipTv'", TextView.class);
        target.nineGridLayout = Utils.findRequiredViewAsType(source, R.id.nine_grid_layout, "field 'nineGridLayout'", NineCircularGridLayout.class);
        // The description names both the field and the method, so an error about a missing view
        // says which bindings needed it.
        view = Utils.findRequiredView(source, R.id.set_gesture_agin_tv, "field 'setGestureAginTv' and method 'onViewClicked'");
        target.setGestureAginTv = Utils.castView(view, R.id.set_gesture_agin_tv, "field 'setGestureAginTv'", TextView.class);
        // The view is kept here only so that unbind can remove its click listener.
        view7f080195 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        // Lookups run in this order, and each required lookup throws if its id is absent. If that
        // happens, the fields after it stay unset, while earlier fields and the click listener are
        // already attached.
        target.nineGridLittleLayout = Utils.findRequiredViewAsType(source, R.id.nine_grid_little_layout, "field 'nineGridLittleLayout'", NineCircularLittleGridLayout.class);
        // The view with id abc must be an ActionBarCommon, or the cast fails with an error naming
        // commonBack.
        target.commonBack = Utils.findRequiredViewAsType(source, R.id.abc, "field 'commonBack'", ActionBarCommon.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GesturePasswordSetActivity target = this.target;
        // target doubles as the bound flag: once unbind has run it is null, so a repeat call is
        // rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.setGestureTipTv = null;
        target.nineGridLayout = null;
        target.setGestureAginTv = null;
        target.nineGridLittleLayout = null;
        target.commonBack = null;

        // Clearing the listener first and then the reference releases the activity captured by the
        // anonymous class.
        view7f080195.setOnClickListener(null);
        view7f080195 = null;
    }
}
