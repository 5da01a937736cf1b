package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final BlobVideoActivity activity;

    VideoErrorListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener. For MEDIA_ERROR_SERVER_DIED, the player is released and replaced by a
     * new, unprepared one.
     */
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder("error from MediaPlayer: what: ").append(what).append(" extra: ").append(extra);
        activity.isPrepared = false;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            activity.releasePlayer();
            activity.mediaPlayer = new MediaPlayer();
        }
        return true;
    }
}
