// Stand-in for Fetch's OkHttp downloader (com.tonyodev.fetch2okhttp.OkHttpDownloader): carries the
// OkHttpClient the download queue uses.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import okhttp3.OkHttpClient;

public class OkHttpDownloader implements Downloader {
    private OkHttpClient client;

    public OkHttpDownloader(Downloader.FileDownloaderType fileDownloaderType) {
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
