/*
 * Empty MyDialogListener: both onClick forms do nothing, so a subclass overrides only the form it
 * needs.
 */
package com.obrera.BbrDropbox.callback;

public class OnMyNegativeListener implements MyDialogListener {
    @Override
    public void onClick() {

    }

    @Override
    public void onClick(String input) {

    }
}
