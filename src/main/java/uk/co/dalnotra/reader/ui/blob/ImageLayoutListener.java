/*
 * Waits for the first layout of the image activity's WebView, then loads a page sized to it that
 * shows the blob's image, embedded as an SVG object when the path ends in .svg and SVG is
 * supported, otherwise as a centred, contained CSS background.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.ViewTreeObserver;

final class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlobImageActivity activity;

    ImageLayoutListener(BlobImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes this run once, after the view has real sizes.
        this.activity.webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (this.activity.blob.image.path.toLowerCase().endsWith(".svg") && this.activity.isSvgSupported().booleanValue()) {
            // Doubling percent signs keeps them literal through String.format, e.g. a%20b.svg
            // becomes a%%20b.svg and comes out as a%20b.svg.
            this.activity.loadHtmlTemplate("<html style='width:%spx;height:%spx'><body style='margin:0;'><object style='width:100%%;height:100%%;' type='image/svg+xml' data='" + this.activity.blob.image.path.replace("%", "%%") + "'></object></body></html>");
        } else {
            this.activity.loadHtmlTemplate("<html style='width:%spx;height:%spx'><body style='margin:0;background-image:url(" + this.activity.blob.image.path.replace("%", "%%") + ");background-size:contain;background-position:center;background-repeat:no-repeat;'></body></html>");
        }
    }
}
