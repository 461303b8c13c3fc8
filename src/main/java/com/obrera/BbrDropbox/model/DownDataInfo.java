/*
 * One download record stored by LitePal, kept as a plain bean with getters and setters. It links a
 * server file id and name to its URL, the local path it is saved at and the owning user. It also
 * holds integer flag fields and size and time values that callers set.
 */
package com.obrera.BbrDropbox.model;

import org.litepal.crud.LitePalSupport;

/**
 * 下载记录（LitePal 表）
 */
public class DownDataInfo extends LitePalSupport {
    /**
     * Has only a getter, because LitePal assigns the row id when the record is saved.
     */
    private long id;
    private String fileId;
    private String fileName;
    private String localPath;
    private String url;
    private String userId;
    private long identifier;
    /**
     * isComplete, isToJieYa, status and folerType are plain ints whose meaning comes from the code
     * that sets them, so new records must use the same values.
     */
    private int isComplete;
    private int isToJieYa;
    private int status;
    private int folerType;
    private long totalSize;
    /**
     * A time kept in two forms, a long here and a string in reDt. They are set separately, so
     * updating one does not change the other.
     */
    private long reLocalDt;
    private String reDt;

    public long getId() { return id; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getIdentifier() { return identifier; }
    public void setIdentifier(long identifier) { this.identifier = identifier; }
    public int getIsComplete() { return isComplete; }
    public void setIsComplete(int isComplete) { this.isComplete = isComplete; }
    public int getIsToJieYa() { return isToJieYa; }
    public void setIsToJieYa(int isToJieYa) { this.isToJieYa = isToJieYa; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFolerType() { return folerType; }
    public void setFolerType(int folerType) { this.folerType = folerType; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public long getReLocalDt() { return reLocalDt; }
    public void setReLocalDt(long reLocalDt) { this.reLocalDt = reLocalDt; }
    public String getReDt() { return reDt; }
    public void setReDt(String reDt) { this.reDt = reDt; }
}
