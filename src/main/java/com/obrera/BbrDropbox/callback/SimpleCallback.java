/*
 * Generic callback that hands one result of type E to onResult.
 */
package com.obrera.BbrDropbox.callback;

public interface SimpleCallback<E> {
    void onResult(E obj);
}
