/*
 * Drives KodiakActivity from WebView events. Each finished page is probed for its form id, and
 * load and SSL errors become the activity's error dialog. Navigations to the kodiak: scheme are
 * taken over as commands that end the activity or report an error.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.dalnotra.elt.R;

public class KodiakWebViewClient extends WebViewClient {

    final KodiakActivity activity;

    protected KodiakWebViewClient(KodiakActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs for every finished page, including ones reached by links, so each page has to
        // report an id that isExpectedForm accepts.
        activity.runOnUiThread(new FormLoadedRunnable(this, view));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showErrorDialog(description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(R.string.kodiak_dialog_ssl_error));
        sb.append(" ").append(error.getUrl());
        sb.append("\n\n").append(error.toString());
        activity.showErrorDialog(sb.toString());
        // cancel() aborts the load once the error has been reported.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL; only non-kodiak URLs return false
        // and load normally.
        boolean result = true;
        Uri uri = Uri.parse(url);
        if ("kodiak".equals(uri.getScheme())) {
            // cancel and done finish with the matching result and toast any message parameter.
            // forbidden, or an unknown command, shows the error dialog instead, which keeps the
            // activity open until the user presses OK.
            if (KodiakActivity.matchesUriPath(uri, "cancel")) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.showQueryMessage(uri);
                activity.finish();
            } else if (KodiakActivity.matchesUriPath(uri, "forbidden")) {
                activity.showErrorDialog(activity.getString(R.string.kodiak_dialog_message_forbidden));
            } else if (KodiakActivity.matchesUriPath(uri, "done")) {
                activity.setResult(Activity.RESULT_OK);
                activity.showQueryMessage(uri);
                activity.finish();
            } else {
                activity.showErrorDialog(activity.getString(R.string.kodiak_dialog_message_unhandled) + uri.getSchemeSpecificPart());
            }
        } else {
            result = false;
        }
        return result;
    }
}
