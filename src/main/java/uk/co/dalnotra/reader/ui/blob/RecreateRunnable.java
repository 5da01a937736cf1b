/*
 * Restarts the HTML blob from scratch on the UI thread by clearing the page state string and the
 * activity's stored state, then recreating the activity.
 */
package uk.co.dalnotra.reader.ui.blob;

final class RecreateRunnable implements Runnable {
    final HtmlJsBridge owner;

    RecreateRunnable(HtmlJsBridge owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.activity.polarState = null;
        this.owner.activity.clearState();
        this.owner.activity.recreate();
    }
}
