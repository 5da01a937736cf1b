/*
 * Finishes the HTML blob on the UI thread with result 3, which a parent BlobActivity turns into
 * result 4.
 */
package uk.co.dalnotra.reader.ui.blob;

final class FinishWithResultRunnable implements Runnable {
    final HtmlJsBridge owner;

    FinishWithResultRunnable(HtmlJsBridge owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.activity.setResult(3);
        owner.activity.finish();
    }
}
