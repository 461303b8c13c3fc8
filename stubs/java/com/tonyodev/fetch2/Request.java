// Stand-in for Fetch's download request (com.tonyodev.fetch2.Request): url, target file, group,
// priority and the caller's identifier. Its id, like the library's, comes from url and file, so the
// same request always gets the same id; it is never 0.
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;
    private int groupId;
    private Priority priority = Priority.NORMAL;
    private long identifier;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        int id = url.hashCode() * 31 + file.hashCode();
        return id == 0 ? 1 : id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }
}
