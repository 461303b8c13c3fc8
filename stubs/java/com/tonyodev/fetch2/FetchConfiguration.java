// Stand-in for Fetch's configuration (com.tonyodev.fetch2.FetchConfiguration): the namespace, the
// number of downloads run at once (1 by default) and the OkHttp downloader whose client is used.
// Only the first configuration of a namespace shapes its shared queue.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    final Context context;
    final String namespace;
    final int concurrentLimit;
    final OkHttpDownloader downloader;

    private FetchConfiguration(Builder b) {
        context = b.context;
        namespace = b.namespace;
        concurrentLimit = b.concurrentLimit;
        downloader = b.downloader;
    }

    public static class Builder {
        private final Context context;
        private String namespace = "LibGlobalFetchLib";
        private int concurrentLimit = 1;
        private OkHttpDownloader downloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        /** The manager has made its channels when built; no download notifications are posted here. */
        public Builder setNotificationManager(DefaultFetchNotificationManager manager) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
