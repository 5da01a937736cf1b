/*
 * Loads HTML into the activity's WebView as a format template given the view's size in CSS pixels,
 * using the blob's base path as base URL so relative resources resolve there, and reports whether
 * SVG can be shown.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.os.Build;
import android.webkit.WebView;

import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.util.ModuleAssets;

public class BlobWebActivity extends BlobActivity {
    protected WebView webView;

    // The template receives the view's width and height in CSS pixels.
    protected final void loadHtmlTemplate(String html) {
        // Dividing by density turns device pixels into CSS pixels, e.g. 1080 px at density 3.0
        // gives 360; before layout both sizes are 0.
        float density = getResources().getDisplayMetrics().density;
        float width = ((float) this.webView.getWidth()) / density;
        float height = ((float) this.webView.getHeight()) / density;
        this.webView.getSettings().setBuiltInZoomControls(true);
        WebView target = this.webView;
        getAssetSource();
        // The two %s fill with width then height, so literal percent signs in the template must be
        // doubled.
        target.loadDataWithBaseURL(ModuleAssets.assetFileUrl(this.blob.basePath + "/"), String.format(html, new Object[]{Float.valueOf(width), Float.valueOf(height)}), "text/html", "utf-8", null);
    }

    protected final Boolean isSvgSupported() {
        // From KitKat on, SVG counts as supported; earlier releases need either manifest feature.
        return Boolean.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || Manifest.open(getAssetSource()).hasFeature("RSVG") || Manifest.open(getAssetSource()).hasFeature("FSVG"));
    }
}
