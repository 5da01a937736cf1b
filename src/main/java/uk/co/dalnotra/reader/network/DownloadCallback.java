/*
 * Receives DownloadUrlTask's outcome: the DownloadManager id on success, or a non-null reason on
 * failure.
 */
package uk.co.dalnotra.reader.network;

public interface DownloadCallback
{
    void onDownloadStarted(long downloadId);

    void onDownloadFailed(String reason);
}
