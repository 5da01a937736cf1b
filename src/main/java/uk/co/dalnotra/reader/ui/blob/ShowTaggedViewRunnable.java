/*
 * Makes visible the first view in the button bar whose tag equals the given id, on the UI thread;
 * an unknown id is ignored.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.View;

final class ShowTaggedViewRunnable implements Runnable {
    final HtmlJsBridge owner;
    final String tag;

    ShowTaggedViewRunnable(HtmlJsBridge owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    public final void run() {
        View v = this.owner.activity.buttonBar.findViewWithTag(this.tag);
        if(v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
