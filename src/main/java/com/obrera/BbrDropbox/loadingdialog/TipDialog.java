/*
 * Builds and shows a confirmation AlertDialog with a fixed title and two buttons through a chained
 * builder: with, then message and onYes, then show. Cancel only dismisses, and confirm calls the
 * stored callback with null.
 */
package com.obrera.BbrDropbox.loadingdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obrera.BbrDropbox.callback.SimpleCallback;

/**
 * 确认提示框：确定时回调 onYes
 */
public class TipDialog {
    private final Context context;
    private String message;
    /**
     * Read when confirm is tapped, not when show runs. It may stay null, and then confirm only
     * closes the dialog.
     */
    private SimpleCallback<Void> yesCallback;

    private TipDialog(Context context) {
        this.context = context;
    }

    public static TipDialog with(Context context) {
        return new TipDialog(context);
    }

    public TipDialog message(String message) {
        this.message = message;
        return this;
    }

    public TipDialog onYes(SimpleCallback<Void> callback) {
        this.yesCallback = callback;
        return this;
    }

    public void show() {
        // Each call builds a new AlertDialog, so calling show twice shows two dialogs.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yesCallback != null) {
                            yesCallback.onResult(null);
                        }
                    }
                })
                .show();
    }
}
