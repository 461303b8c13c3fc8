// Part of the Fetch stand-in (com.tonyodev.fetch2): the download queue of one namespace, shared by
// every Fetch instance built on it (per application). Up to the configured number of downloads run
// at once, each on a background thread over OkHttp, resuming a paused file with a Range request.
// Listener events and results are posted to the main looper.
package com.tonyodev.fetch2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Downloads live only in this in-memory map and are gone when the process ends, unlike Fetch,
 * which keeps them in a database across restarts.
 */
final class FetchQueue {
    private static final Map<Context, Map<String, FetchQueue>> QUEUES = new WeakHashMap<>();

    static synchronized FetchQueue of(FetchConfiguration config) {
        Map<String, FetchQueue> byName = QUEUES.get(config.context);
        if (byName == null) QUEUES.put(config.context, byName = new HashMap<>());
        FetchQueue queue = byName.get(config.namespace);
        if (queue == null) byName.put(config.namespace, queue = new FetchQueue(config));
        return queue;
    }

    final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final String namespace;
    private final int limit;
    private final OkHttpClient client;
    private final Map<Integer, DownloadInfo> downloads = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fetch-download");
        t.setDaemon(true);
        return t;
    });

    private FetchQueue(FetchConfiguration config) {
        namespace = config.namespace;
        limit = Math.max(1, config.concurrentLimit);
        client = config.downloader != null && config.downloader.getClient() != null ? config.downloader.getClient() : new OkHttpClient();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void fire(DownloadInfo d, BiConsumer<FetchListener, Download> event) {
        Download copy = d.copy();
        post(() -> {
            for (FetchListener l : listeners) event.accept(l, copy);
        });
    }

    synchronized void enqueue(List<Request> requests) {
        for (Request r : requests) {
            DownloadInfo old = downloads.get(r.getId());
            if (old != null) stop(old);
            DownloadInfo d = new DownloadInfo(r, namespace);
            downloads.put(d.id, d);
            fire(d, FetchListener::onAdded);
            // waitingOnNetwork is always false because this stub never holds a download back for
            // the network, unlike Fetch.
            fire(d, (l, c) -> l.onQueued(c, false));
        }
        schedule();
    }

    synchronized void pause(int id) {
        DownloadInfo d = downloads.get(id);
        if (d == null || (d.status != Status.DOWNLOADING && d.status != Status.QUEUED)) return;
        stop(d);
        d.status = Status.PAUSED;
        fire(d, FetchListener::onPaused);
        schedule();
    }

    synchronized void resume(int id) {
        DownloadInfo d = downloads.get(id);
        if (d == null || d.status != Status.PAUSED) return;
        d.status = Status.QUEUED;
        fire(d, FetchListener::onResumed);
        schedule();
    }

    synchronized void retry(int id) {
        DownloadInfo d = downloads.get(id);
        if (d == null || (d.status != Status.FAILED && d.status != Status.CANCELLED)) return;
        d.status = Status.QUEUED;
        d.error = Error.NONE;
        fire(d, (l, c) -> l.onQueued(c, false));
        schedule();
    }

    /** Drops the download from the queue; its file stays on disk. */
    synchronized void remove(int id) {
        DownloadInfo d = downloads.remove(id);
        if (d == null) return;
        stop(d);
        d.status = Status.REMOVED;
        fire(d, FetchListener::onRemoved);
        schedule();
    }

    synchronized List<Integer> ids() {
        return new ArrayList<>(downloads.keySet());
    }

    /** Replaces a download's request; same file keeps the bytes already fetched and the status. */
    synchronized void updateRequest(int id, Request request, boolean notifyListeners, Func<Download> func, Func<Error> errorFunc) {
        DownloadInfo old = downloads.remove(id);
        if (old == null) {
            if (errorFunc != null) post(() -> errorFunc.call(Error.REQUEST_DOES_NOT_EXIST));
            return;
        }
        stop(old);
        DownloadInfo d = new DownloadInfo(request, namespace);
        if (d.file.equals(old.file)) {
            d.downloaded = old.downloaded;
            d.total = old.total;
        }
        d.status = old.status == Status.DOWNLOADING ? Status.QUEUED : old.status;
        d.error = old.status == Status.DOWNLOADING ? Error.NONE : old.error;
        downloads.put(d.id, d);
        if (notifyListeners) {
            old.status = Status.REMOVED;
            fire(old, FetchListener::onRemoved);
            fire(d, FetchListener::onAdded);
        }
        Download copy = d.copy();
        if (func != null) post(() -> func.call(copy));
        schedule();
    }

    synchronized List<Download> inGroup(int group) {
        List<Download> list = new ArrayList<>();
        for (DownloadInfo d : downloads.values()) if (d.group == group) list.add(d.copy());
        return list;
    }

    private void stop(DownloadInfo d) {
        d.run++;
        if (d.call != null) d.call.cancel();
        d.call = null;
        d.bytesPerSecond = 0;
        d.eta = -1;
    }

    /** Starts queued downloads, higher priority then older first, while fewer than the limit run. */
    private void schedule() {
        int running = 0;
        for (DownloadInfo d : downloads.values()) if (d.status == Status.DOWNLOADING) running++;
        while (running < limit) {
            DownloadInfo next = null;
            for (DownloadInfo d : downloads.values()) {
                if (d.status == Status.QUEUED && (next == null || d.priority.ordinal() > next.priority.ordinal())) next = d;
            }
            if (next == null) return;
            final DownloadInfo d = next;
            final int run = ++d.run;
            d.status = Status.DOWNLOADING;
            running++;
            executor.execute(() -> download(d, run));
        }
    }

    private void download(DownloadInfo d, int run) {
        File file = new File(d.file);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            long have;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(d.url);
            synchronized (this) {
                have = file.length() == d.downloaded ? d.downloaded : 0;
            }
            if (have > 0) builder.header("Range", "bytes=" + have + "-");
            Call call = client.newCall(builder.build());
            synchronized (this) {
                if (d.run != run) return;
                d.call = call;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    failed(d, run, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + response.code()));
                    return;
                }
                boolean append = response.code() == 206;
                long length = response.body().contentLength();
                synchronized (this) {
                    if (d.run != run) return;
                    d.downloaded = append ? have : 0;
                    d.total = length < 0 ? -1 : d.downloaded + length;
                }
                long lastTime = 0, lastBytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        synchronized (this) {
                            if (d.run != run) return;
                            d.downloaded += n;
                            long now = System.nanoTime() / 1000000;
                            // Progress is reported at most once a second, a fixed interval,
                            // whereas Fetch lets the configuration set it.
                            if (now - lastTime >= 1000) {
                                if (lastTime > 0) d.bytesPerSecond = (d.downloaded - lastBytes) * 1000 / (now - lastTime);
                                d.eta = d.total > 0 && d.bytesPerSecond > 0 ? (d.total - d.downloaded) * 1000 / d.bytesPerSecond : -1;
                                lastTime = now;
                                lastBytes = d.downloaded;
                                fire(d, (l, c) -> l.onProgress(c, c.getEtaInMilliSeconds(), c.getDownloadedBytesPerSecond()));
                            }
                        }
                    }
                }
            }
            synchronized (this) {
                if (d.run != run) return;
                d.call = null;
                d.status = Status.COMPLETED;
                d.total = d.downloaded;
                d.bytesPerSecond = 0;
                d.eta = 0;
                fire(d, FetchListener::onCompleted);
                schedule();
            }
        } catch (IOException e) {
            // Every I/O failure is reported as UNKNOWN, whereas Fetch names specific errors such
            // as a timed-out or lost connection.
            failed(d, run, Error.UNKNOWN, e);
        }
    }

    private synchronized void failed(DownloadInfo d, int run, Error error, Throwable throwable) {
        if (d.run != run) return;
        d.call = null;
        d.status = Status.FAILED;
        d.error = error;
        d.bytesPerSecond = 0;
        d.eta = -1;
        fire(d, (l, c) -> l.onError(c, error, throwable));
        schedule();
    }
}
