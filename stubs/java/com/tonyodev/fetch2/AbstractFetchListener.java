// Stand-in for Fetch's AbstractFetchListener (com.tonyodev.fetch2.AbstractFetchListener): a
// FetchListener that ignores every event not overridden.
package com.tonyodev.fetch2;

/**
 * Unlike Fetch's class, there are no onStarted, onWaitingNetwork or onDownloadBlockUpdated events
 * to override.
 */
public abstract class AbstractFetchListener implements FetchListener {
    @Override public void onAdded(Download download) { }

    @Override public void onQueued(Download download, boolean waitingOnNetwork) { }

    @Override public void onCompleted(Download download) { }

    @Override public void onError(Download download, Error error, Throwable throwable) { }

    @Override public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) { }

    @Override public void onPaused(Download download) { }

    @Override public void onResumed(Download download) { }

    @Override public void onCancelled(Download download) { }

    @Override public void onRemoved(Download download) { }

    @Override public void onDeleted(Download download) { }
}
