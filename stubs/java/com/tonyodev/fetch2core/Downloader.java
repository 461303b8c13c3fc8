// Stand-in for Fetch's downloader type (com.tonyodev.fetch2core.Downloader); the app names only the
// file downloader type. Downloads here always write the file sequentially.
package com.tonyodev.fetch2core;

public interface Downloader {
    enum FileDownloaderType { SEQUENTIAL }
}
