/*
 * Sets the HTML blob's caption on the UI thread, and does nothing when the layout has no caption
 * view.
 */
package uk.co.dalnotra.reader.ui.blob;

final class SetTextRunnable implements Runnable {
    final HtmlJsBridge owner;
    final String text;

    SetTextRunnable(HtmlJsBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public final void run() {
        if(this.owner.activity.captionView != null) {
            this.owner.activity.captionView.setText(text);
        }
    }
}
