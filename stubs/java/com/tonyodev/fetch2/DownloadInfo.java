// Part of the Fetch stand-in (com.tonyodev.fetch2): the queue's record of one download. Listeners
// and callbacks get copies, so what they hold does not change under them.
package com.tonyodev.fetch2;

import android.net.Uri;
import android.os.Parcel;

import com.tonyodev.fetch2core.Extras;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;

class DownloadInfo implements Download {
    final int id;
    final String namespace;
    final String url;
    final String file;
    final int group;
    final Priority priority;
    final long identifier;
    long created = System.currentTimeMillis();
    Status status = Status.QUEUED;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;
    long eta = -1;
    long bytesPerSecond;
    /** Bumped whenever the running transfer must stop; a worker acts only while its run is current. */
    int run;
    Call call;

    DownloadInfo(Request request, String namespace) {
        id = request.getId();
        this.namespace = namespace;
        url = request.getUrl();
        file = request.getFile();
        group = request.getGroupId();
        priority = request.getPriority();
        identifier = request.getIdentifier();
    }

    @Override public int getId() { return id; }

    @Override public String getNamespace() { return namespace; }

    @Override public String getUrl() { return url; }

    @Override public String getFile() { return file; }

    @Override public Uri getFileUri() { return Uri.fromFile(new File(file)); }

    @Override public int getGroup() { return group; }

    @Override public Priority getPriority() { return priority; }

    /**
     * Always empty, as getTag and getExtras below are always null and EMPTY, whereas Fetch returns
     * what the request set.
     */
    @Override public Map<String, String> getHeaders() { return Collections.emptyMap(); }

    @Override public long getDownloaded() { return downloaded; }

    @Override public long getTotal() { return total; }

    @Override public Status getStatus() { return status; }

    @Override public Error getError() { return error; }

    @Override public NetworkType getNetworkType() { return NetworkType.ALL; }

    @Override public int getProgress() {
        if (status == Status.COMPLETED) return 100;
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    @Override public long getCreated() { return created; }

    /**
     * Only url, file, group, priority and identifier carry over, whereas Fetch's rebuilt request
     * also keeps headers, tag, extras and the rest.
     */
    @Override public Request getRequest() {
        Request r = new Request(url, file);
        r.setGroupId(group);
        r.setPriority(priority);
        r.setIdentifier(identifier);
        return r;
    }

    @Override public String getTag() { return null; }

    @Override public EnqueueAction getEnqueueAction() { return EnqueueAction.REPLACE_EXISTING; }

    @Override public long getIdentifier() { return identifier; }

    @Override public boolean getDownloadOnEnqueue() { return true; }

    @Override public Extras getExtras() { return Extras.EMPTY; }

    @Override public int getAutoRetryMaxAttempts() { return 0; }

    @Override public int getAutoRetryAttempts() { return 0; }

    @Override public long getEtaInMilliSeconds() { return eta; }

    @Override public long getDownloadedBytesPerSecond() { return bytesPerSecond; }

    @Override public Download copy() {
        DownloadInfo d = new DownloadInfo(getRequest(), namespace);
        d.created = created;
        d.status = status;
        d.error = error;
        d.downloaded = downloaded;
        d.total = total;
        d.eta = eta;
        d.bytesPerSecond = bytesPerSecond;
        return d;
    }

    @Override public int describeContents() { return 0; }

    /**
     * Only id, url, file and status are written, whereas Fetch parcels every field.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(file);
        dest.writeInt(status.getValue());
    }

    @Override public String toString() {
        return "Download(id=" + id + ", url=" + url + ", file=" + file + ", status=" + status + ")";
    }
}
