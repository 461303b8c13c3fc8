/*
 * Click listener that sends each tap through CommonConst.ClickHelper.onlyFirstSameView and runs
 * onClick2 only when that helper calls back. onClick is final, so subclasses put their handling in
 * onClick2 and cannot skip the helper.
 */
package com.obrera.BbrDropbox.callback;

import android.view.View;

import com.obrera.BbrDropbox.utils.CommonConst;

public abstract class OnClickListener2 implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        CommonConst.ClickHelper.onlyFirstSameView(v, new CommonConst.ClickHelper.Callback() {
            @Override
            public void onClick(View v) {
                onClick2(v);
            }
        });
    }

    public abstract void onClick2(View v);
}
