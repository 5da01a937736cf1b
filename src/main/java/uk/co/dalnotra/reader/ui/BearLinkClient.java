package uk.co.dalnotra.reader.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.util.ModuleAssets;

/**
 * Serves the configured stylesheet and script URLs locally and routes bear:, bearfile: and web
 * links away from the WebView.
 */
final class BearLinkClient extends WebViewClient {
    final BearWebView webView;
    final String cssUrl;
    final String polarScriptUrl;

    BearLinkClient(BearWebView webView, String cssUrl, String polarScriptUrl) {
        super();
        this.webView = webView;
        this.cssUrl = cssUrl;
        this.polarScriptUrl = polarScriptUrl;
    }

    /**
     * Only the two configured URLs are answered here. Returning null for everything else lets the
     * WebView load it normally.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view,
            String url) {
        InputStream assetStream = null;

        // Check for custom CSS styles
        if (url.equals(cssUrl)) {
            // Assumes the view's context is a PublicationActivity; any other host throws
            // ClassCastException.
            assetStream = ((PublicationActivity) webView.getContext())
                    .getGradeOffsetStream();
            return new WebResourceResponse("text/css", "utf-8", assetStream);

            // Check for Polar JavaScript
        } else if (url.equals(polarScriptUrl)) {
            try {
                assetStream = webView.getContext().getAssets().open(
                        "js/polar.js");
            } catch (IOException e) {
                // A missing script asset yields an empty body instead of failing the request.
                assetStream = new ByteArrayInputStream(new byte[0]);
            }
            return new WebResourceResponse("text/javascript", "utf-8", assetStream);
        } else {
            return null;
        }
    }

    /**
     * Returning true stops the WebView navigating itself. Schemes not listed below return false
     * and load in the view.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;

        // Parse the URI
        Uri uri = Uri.parse(url);

        // Load links of scheme "bear:" with the internal linkListener
        if (uri.getScheme().equals("bear")) {
            String fragment = uri.getSchemeSpecificPart().substring(2);
            if (webView.linkFollowedListener != null) {
                webView.linkFollowedListener.onLink(fragment);
            }
            // The link counts as consumed even when no listener is set.
            handled = true;

            // Load links of scheme "bearfile:" as device-specific hrefs
        } else if (uri.getScheme().equals("bearfile")) {
            // Get the href and cut the scheme to get just the filename
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String href = uri.getSchemeSpecificPart().substring(2);
            ((PublicationActivity) webView.getContext()).getAssetSource();
            String fileUri = ModuleAssets.assetFileUrl(href);

            // Try and determine the mimetype
            int slashPos = href.lastIndexOf("/");
            int dotPos = href.lastIndexOf(".");
            // An extension is used only when the last dot follows a non-empty file name and isn't
            // final. "docs/a.pdf" gives "pdf", while "docs/.pdf" and "a." get a type-less intent.
            if (dotPos > slashPos + 1 && dotPos < href.length() - 1) {
                String extension = href.substring(dotPos + 1);
                String mimetype = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension);
                // With no known MIME type only the data URI is set, and the receiving app infers
                // the type.
                if (mimetype != null) {
                    new StringBuilder("Loading file from ").append(fileUri)
                            .append(" with extension ").append(extension)
                            .append(" and mimetype ").append(mimetype);
                    intent.setDataAndType(Uri.parse(fileUri), mimetype);
                } else {
                    new StringBuilder("Loading file from ").append(fileUri)
                            .append(" with extension ").append(extension);
                    intent.setData(Uri.parse(fileUri));
                }
            } else {
                intent.setData(Uri.parse(fileUri));
            }

            // Attempt to start the relevant Activity for the URI and Mimetype
            try {
                // A missing viewer is reported by toast; the link still counts as handled.
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // No program was found - alert the user
                Toast.makeText(webView.getContext(),
                        R.string.no_external_reader_message, Toast.LENGTH_LONG).show();

            }
            handled = true;
            // Pass HTTP and HTTPS URLs to the default Android Browser
        } else if (uri.getScheme().equals("http")
                || uri.getScheme().equals("https")) {
            // Web links always open externally. With no browser installed the click is dropped
            // without notice.
            try {
                webView.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ex) {
                // No browser
            }
            handled = true;
        }

        // If we didn't handle the link then fall back to the default behaviour
        return handled;
    }
}
