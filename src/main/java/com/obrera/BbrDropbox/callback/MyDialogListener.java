/*
 * Dialog click callback, in a plain form and in a form that carries an input string.
 */
package com.obrera.BbrDropbox.callback;

public interface MyDialogListener {
    void onClick();

    void onClick(String input);
}
