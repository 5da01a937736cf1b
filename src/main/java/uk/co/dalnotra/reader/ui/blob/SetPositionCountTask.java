package uk.co.dalnotra.reader.ui.blob;

/**
 * Passes the count to the activity's setPositionCount when run.
 */
final class SetPositionCountTask implements Runnable {
    final HtmlJsBridge host;
    final int count;

    SetPositionCountTask(HtmlJsBridge host, int count) {
        this.host = host;
        this.count = count;
    }

    @Override
    public final void run() {
        this.host.activity.setPositionCount(this.count);
    }
}
