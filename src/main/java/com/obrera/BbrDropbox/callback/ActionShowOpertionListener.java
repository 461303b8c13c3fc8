/*
 * Position-based row callbacks; the search activity uses them to rerun an item click or open a
 * row's swipe menu.
 */
package com.obrera.BbrDropbox.callback;

public interface ActionShowOpertionListener {
    void onShowDeleteAndMore(int pos);
    void onShowSwpButtion(int pos);
}
