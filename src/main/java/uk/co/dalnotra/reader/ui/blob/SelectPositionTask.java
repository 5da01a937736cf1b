/*
 * Calls the activity's selectPosition with a stored index when run, so HtmlJsBridge can post it to
 * the UI thread.
 */
package uk.co.dalnotra.reader.ui.blob;

final class SelectPositionTask implements Runnable {
    final HtmlJsBridge host;
    final int index;

    SelectPositionTask(HtmlJsBridge host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public final void run() {
        this.host.activity.selectPosition(this.index);
    }
}
