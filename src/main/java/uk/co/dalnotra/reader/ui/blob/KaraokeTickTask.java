/*
 * Timer task that posts the karaoke activity's position ticker to its handler, so each tick leaves
 * the timer's thread.
 */
package uk.co.dalnotra.reader.ui.blob;

import java.util.TimerTask;

final class KaraokeTickTask extends TimerTask {
    final BlobKaraokeActivity activity;

    KaraokeTickTask(BlobKaraokeActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.handler.post(activity.positionTicker);
    }
}
