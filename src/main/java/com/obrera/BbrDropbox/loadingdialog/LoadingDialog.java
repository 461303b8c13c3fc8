/*
 * A plain Dialog that shows the loading layout with one line of text, set up through its Builder.
 * The Builder collects the message and the cancelable flag, and create applies them to a new
 * dialog for the caller to show.
 */
package com.obrera.BbrDropbox.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obrera.BbrDropbox.R;

/**
 * 加载中对话框：转圈和一行提示
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * True by default. This one flag controls both the Back key and touches outside the
         * dialog.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // The content view must be set before findViewById, or the message view is not found.
            dialog.setContentView(R.layout.dialog_loading);
            ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
