package uk.co.dalnotra.reader.ui.blob;

import android.view.View;

/**
 * Sends the tapped view's tag to the HTML blob's web view as an event; a tag that is not a String
 * makes the cast throw.
 */
final class HtmlLinkClickListener implements View.OnClickListener {
    final BlobHtmlActivity activity;

    HtmlLinkClickListener(BlobHtmlActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.webView != null) {
            activity.webView.dispatchBearEvent((String) view.getTag());
        }
    }
}
