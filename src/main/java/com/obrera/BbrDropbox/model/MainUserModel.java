/*
 * One row of the file list, either a file or a folder, held entirely as strings. Every field,
 * including the size and count fields, is text, so callers must parse numbers themselves before
 * using helpers such as MediaUtil.formatSize, which take a long.
 */
package com.obrera.BbrDropbox.model;

/**
 * 网盘/本地列表的一行：文件或文件夹
 */
public class MainUserModel {
    private String id;
    private String name;
    private String time;
    private String url;
    private String folder;
    private String size;
    private String size2;
    private String total_num;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getSize2() { return size2; }
    public void setSize2(String size2) { this.size2 = size2; }
    public String getTotal_num() { return total_num; }
    public void setTotal_num(String total_num) { this.total_num = total_num; }
}
