/*
 * Thin wrappers that switch a MultiStateView between loading, content, error and empty. One hook
 * also lets the empty and error views trigger a retry.
 */
package com.obrera.BbrDropbox.utils;

import android.view.View;

import com.obrera.BbrDropbox.callback.SimpleListener;
import com.kennyc.view.MultiStateView;

/**
 * MultiStateView 的状态切换
 */
public class MultiStateUtils {

    public static void toLoading(MultiStateView view) {
        view.setViewState(MultiStateView.VIEW_STATE_LOADING);
    }

    public static void toContent(MultiStateView view) {
        view.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }

    public static void toError(MultiStateView view) {
        view.setViewState(MultiStateView.VIEW_STATE_ERROR);
    }

    public static void toEmpty(MultiStateView view) {
        view.setViewState(MultiStateView.VIEW_STATE_EMPTY);
    }

    /**
     * 点击空页面或错误页面时回调（重试）
     */
    public static void setEmptyAndErrorClick(MultiStateView view, final SimpleListener listener) {
        // One listener object serves both views, so a tap on either one calls onResult the same
        // way.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult();
            }
        };
        view.getView(MultiStateView.VIEW_STATE_EMPTY).setOnClickListener(click);
        view.getView(MultiStateView.VIEW_STATE_ERROR).setOnClickListener(click);
    }
}
