// Stand-in for com.kennyc.view.MultiStateView (not served by any registry): a FrameLayout whose child
// (from XML or addView) is the content; it builds its own loading, error and empty views, and shows
// only the view of the current state.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    private final View loadingView, errorView, emptyView;
    private View contentView;
    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = label(context, "加载失败，点击重试");
        emptyView = label(context, "暂无数据");
        addView(loadingView, new LayoutParams(-2, -2, Gravity.CENTER));
        addView(errorView, new LayoutParams(-1, -1));
        addView(emptyView, new LayoutParams(-1, -1));
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentView == null && child != loadingView && child != errorView && child != emptyView) {
            contentView = child;
        }
        super.addView(child, index, params);
        child.setVisibility(child == getView(viewState) ? VISIBLE : GONE);
    }

    public void setViewState(int state) {
        viewState = state;
        for (int s = VIEW_STATE_CONTENT; s <= VIEW_STATE_LOADING; s++) {
            View v = getView(s);
            if (v != null) v.setVisibility(s == state ? VISIBLE : GONE);
        }
    }

    public int getViewState() {
        return viewState;
    }

    /** The view shown for the given state (the content view may be null until a child is added). */
    public View getView(int state) {
        switch (state) {
            case VIEW_STATE_CONTENT: return contentView;
            case VIEW_STATE_ERROR: return errorView;
            case VIEW_STATE_EMPTY: return emptyView;
            case VIEW_STATE_LOADING: return loadingView;
            default: return null;
        }
    }
}
