package uk.co.dalnotra.reader.ui.blob;

/**
 * One tick of the karaoke timer: moves the page and word highlight to the audio position.
 */
final class KaraokePositionTask implements Runnable {
    final BlobKaraokeActivity activity;

    KaraokePositionTask(BlobKaraokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateTextPosition();
    }
}
