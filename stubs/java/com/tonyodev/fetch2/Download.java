// Stand-in for Fetch's Download (com.tonyodev.fetch2.Download): a read-only view of one download.
// The members are those the app reads or implements (ScDownFragment builds a placeholder Download).
package com.tonyodev.fetch2;

import android.net.Uri;
import android.os.Parcelable;

import com.tonyodev.fetch2core.Extras;

import java.util.Map;

public interface Download extends Parcelable {
    int getId();

    String getNamespace();

    String getUrl();

    String getFile();

    Uri getFileUri();

    int getGroup();

    Priority getPriority();

    Map<String, String> getHeaders();

    long getDownloaded();

    long getTotal();

    Status getStatus();

    Error getError();

    NetworkType getNetworkType();

    int getProgress();

    long getCreated();

    Request getRequest();

    String getTag();

    EnqueueAction getEnqueueAction();

    long getIdentifier();

    boolean getDownloadOnEnqueue();

    Extras getExtras();

    int getAutoRetryMaxAttempts();

    int getAutoRetryAttempts();

    long getEtaInMilliSeconds();

    long getDownloadedBytesPerSecond();

    Download copy();
}
