/*
 * Runnable that hides the button-bar view carrying a given tag, and does nothing when no view has
 * that tag.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.View;

final class HideViewTask implements Runnable {
    final HtmlJsBridge host;
    final String tag;

    HideViewTask(HtmlJsBridge host, String tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public final void run() {
        View view = this.host.activity.buttonBar.findViewWithTag(this.tag);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
