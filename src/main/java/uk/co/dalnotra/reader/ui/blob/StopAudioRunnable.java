/*
 * Releases the HTML blob's current audio playback on the UI thread, passing the activity's
 * listener.
 */
package uk.co.dalnotra.reader.ui.blob;

final class StopAudioRunnable implements Runnable {
    final HtmlJsBridge owner;

    StopAudioRunnable(HtmlJsBridge owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.activity.audioController.release(owner.activity.audioListener);
    }
}
