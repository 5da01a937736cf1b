/*
 * Stand-in for the Play APK-expansion downloader library's client interface, which no registry
 * serves. Written from the app's callers; the host (the downloader service) calls these.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    /** States as numbered by the downloader: 1 idle … 5 completed … 19 failed. */
    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
