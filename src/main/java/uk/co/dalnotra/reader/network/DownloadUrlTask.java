/*
 * Off the UI thread, asks the API's get-download-url call for a publication's download URL, and on
 * a recognised reply enqueues it through DownloadEnqueuer. requestDownload sets either downloadId
 * or errorMessage. onPostExecute, on the UI thread, passes whichever of the two matches the
 * returned Boolean to the callback.
 */
package uk.co.dalnotra.reader.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final  class DownloadUrlTask extends AsyncTask
{
    private final DownloadCallback callback;
    private final Uri destinationUri;
    private final String publicationCode;
    private final String title;
    private final int version;
    private String errorMessage;
    private long downloadId;

    public DownloadUrlTask(String pubCode, int version, String title, Uri destinationUri, DownloadCallback downloadCallback)
    {
        this.publicationCode = pubCode;
        this.version = version;
        this.title = title;
        this.destinationUri = destinationUri;
        this.callback = downloadCallback;
    }

    private Boolean requestDownload()
    {
        // Pairs are sent in this order, with the version as a decimal string.
        List params = new ArrayList();
        params.add(new Pair("token", ""));
        params.add(new Pair("platform", "a"));
        params.add(new Pair("publication_code", publicationCode));
        params.add(new Pair("publication_version", Integer.toString(version)));


        ApiResponse response;
        try {
            final String apiLocation = "get-download-url";
            response = ApiRequest.sendPost(apiLocation, params);
        } catch (IOException e) {
            errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = "An unidentified error occurred";
            }
            return Boolean.valueOf(false);
        }

        // An empty body sets no status line; it is reported as an empty error response.
        final String firstLine = response.statusLine == null ? "" : response.statusLine;
        // Both prefixes are handled the same way: the rest of the first line after the prefix is
        // used as the download URL.
        if(firstLine.startsWith("TOKEN:"))
        {
            downloadId = DownloadEnqueuer.enqueueDownload(publicationCode, version, title, firstLine.substring("TOKEN:".length()), destinationUri);
            return true;
        }
        if(firstLine.startsWith("PLAIN:"))
        {
            downloadId = DownloadEnqueuer.enqueueDownload(publicationCode, version, title, firstLine.substring("PLAIN:".length()), destinationUri);
            return true;
        } else {
            // Any other first line, including the empty string used for an empty body, is quoted
            // in the error message.
            errorMessage = (new StringBuilder("Download failed with error response ")).append(firstLine).toString();
            return Boolean.valueOf(false);
        }
    }

    protected final Object doInBackground(Object aobj[])
    {
        return requestDownload();
    }

    protected final void onPostExecute(Object obj)
    {
        if((Boolean)obj)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Started download task ");
            stringbuilder.append(downloadId);
            callback.onDownloadStarted(downloadId);
            return;
        } else
        {
            callback.onDownloadFailed(errorMessage);
            return;
        }
    }
}
