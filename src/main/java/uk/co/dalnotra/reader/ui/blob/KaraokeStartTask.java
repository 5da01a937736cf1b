package uk.co.dalnotra.reader.ui.blob;

/**
 * Calls the activity's startPlayback when run.
 */
final class KaraokeStartTask implements Runnable {
    final BlobKaraokeActivity activity;

    KaraokeStartTask(BlobKaraokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.startPlayback();
    }
}
