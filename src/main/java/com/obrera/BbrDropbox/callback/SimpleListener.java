/*
 * Callback with no arguments, fired through onResult.
 */
package com.obrera.BbrDropbox.callback;

public interface SimpleListener {
    void onResult();
}
