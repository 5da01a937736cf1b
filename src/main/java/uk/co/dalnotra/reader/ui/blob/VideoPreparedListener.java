/*
 * Once the player is prepared, this flags it as ready, lets the media controls drive the activity
 * as their player and calls seekWhenReady, as VideoSurfaceCallback also does when the surface is
 * created.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final BlobVideoActivity activity;

    VideoPreparedListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    public final void onPrepared(MediaPlayer mp) {
        activity.isPrepared = true;
        activity.mediaController.setMediaPlayer(activity);
        activity.mediaController.setEnabled(true);
        activity.seekWhenReady();
    }
}
