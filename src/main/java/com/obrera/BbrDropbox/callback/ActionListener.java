/*
 * Callbacks for remove, pause, resume and retry on one download position, plus one operation on
 * all downloads chosen by a flag.
 */
package com.obrera.BbrDropbox.callback;

public interface ActionListener {
    void onRemoveDownload(int pos);

    void onPauseDownload(int pos);

    void onResumeDownload(int pos);

    void onRetryDownload(int pos);

    void operationAll(String flag);
}
