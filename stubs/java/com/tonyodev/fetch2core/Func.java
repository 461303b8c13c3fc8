// Stand-in for Fetch's callback type (com.tonyodev.fetch2core.Func): receives a result on the main thread.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
