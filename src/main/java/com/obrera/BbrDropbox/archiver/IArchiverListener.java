/*
 * Callbacks for an archiving run: start, progress as total and current count, end and failure.
 */
package com.obrera.BbrDropbox.archiver;

public interface IArchiverListener {
    public void onStartArchiver();
    public void onProgressArchiver(int total, int current);
    public void onEndArchiver();
    public void onFailArchiver();
}
