/*
 * Hands one publication download to the system DownloadManager and returns the id the manager
 * assigns.
 */
package uk.co.dalnotra.reader.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import uk.co.dalnotra.reader.core.BearApplication;

public final class DownloadEnqueuer
{
    /**
     * The description is "<code>_<version>", for example "ABC_3". The download is hidden from the
     * downloads UI, blocked while roaming, allowed over mobile or Wi-Fi, and saved to
     * destinationUri.
     */
    static long enqueueDownload(String publicationCode, int version, String title, String url, Uri destinationUri)
    {
        final DownloadManager dm = (DownloadManager) BearApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Starting publication download from ");
        stringbuilder.append(url);
        stringbuilder.append(" without token authentication");

        request.setDescription((new StringBuilder()).append(publicationCode).append("_").append(version).toString())
                .setTitle(title)
                .setVisibleInDownloadsUi(false)
                .setAllowedOverRoaming(false)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setDestinationUri(destinationUri);
        return dm.enqueue(request);
    }
}
