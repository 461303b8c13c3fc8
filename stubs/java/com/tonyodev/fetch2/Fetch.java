// Stand-in for Fetch (com.tonyodev.fetch2.Fetch), a download manager: Impl_2.getInstance(configuration)
// gives a handle on the namespace's shared queue (FetchQueue). Listeners are shared by every handle
// of the namespace; close() removes the ones this handle added. Results come on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Fetch {
    private final FetchQueue queue;
    private final Set<FetchListener> added = new CopyOnWriteArraySet<>();

    private Fetch(FetchConfiguration configuration) {
        queue = FetchQueue.of(configuration);
    }

    public static final class Impl_2 {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        added.add(listener);
        queue.listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        added.remove(listener);
        queue.listeners.remove(listener);
        return this;
    }

    public Fetch enqueue(List<Request> requests, Func<List<Request>> func) {
        queue.enqueue(requests);
        if (func != null) FetchQueue.post(() -> func.call(requests));
        return this;
    }

    public Fetch pause(int id) {
        queue.pause(id);
        return this;
    }

    public Fetch resume(int id) {
        queue.resume(id);
        return this;
    }

    public Fetch retry(int id) {
        queue.retry(id);
        return this;
    }

    public Fetch remove(int id) {
        queue.remove(id);
        return this;
    }

    public Fetch pauseAll() {
        for (int id : queue.ids()) queue.pause(id);
        return this;
    }

    public Fetch resumeAll() {
        for (int id : queue.ids()) queue.resume(id);
        return this;
    }

    public Fetch removeAll() {
        for (int id : queue.ids()) queue.remove(id);
        return this;
    }

    public Fetch updateRequest(int id, Request request, boolean notifyListeners, Func<Download> func, Func<Error> errorFunc) {
        queue.updateRequest(id, request, notifyListeners, func, errorFunc);
        return this;
    }

    public Fetch getDownloadsInGroup(int group, Func<List<Download>> func) {
        List<Download> list = queue.inGroup(group);
        FetchQueue.post(() -> func.call(list));
        return this;
    }

    /** Every network counts as available on this host, so the type changes nothing here. */
    public Fetch setGlobalNetworkType(NetworkType networkType) {
        return this;
    }

    public void close() {
        for (FetchListener l : added) queue.listeners.remove(l);
        added.clear();
    }
}
