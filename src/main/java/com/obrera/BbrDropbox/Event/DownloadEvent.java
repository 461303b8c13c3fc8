/*
 * Carries one download command to subscribers: the one-string form names a bulk action, and the
 * two-number form pairs a new status with a record's row id.
 */
package com.obrera.BbrDropbox.Event;

/**
 * 下载控制事件：type 为 "pauseAll" / "resumeAll" / "deleteAllTask"，或某条下载记录的新状态
 */
public class DownloadEvent {
    private String type;
    private int status;
    private long rowId;

    public DownloadEvent(String type) {
        this.type = type;
    }

    public DownloadEvent(int status, long rowId) {
        this.status = status;
        this.rowId = rowId;
    }

    /**
     * Null for events built from status and rowId, and MainActivity ignores those.
     */
    public String getType() { return type; }
}
