package uk.co.dalnotra.reader.ui.blob;

/**
 * Passes the index to the activity's setPositionCount when run.
 */
final class ShowItemTask implements Runnable {
    final HtmlJsBridge host;
    final int index;

    ShowItemTask(HtmlJsBridge host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public final void run() {
        this.host.activity.setPositionCount(this.index);
    }
}
