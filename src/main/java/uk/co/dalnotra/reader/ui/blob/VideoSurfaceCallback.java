/*
 * Ties the media player's display to the surface's lifetime. On create it attaches the holder,
 * marks the surface ready with a seek pending and tries the seek; on destroy it pauses a prepared
 * player, detaches the display and clears both flags.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.SurfaceHolder;

import uk.co.dalnotra.reader.util.DeviceUtils;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final BlobVideoActivity activity;

    VideoSurfaceCallback(BlobVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Size changes need no action here.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        activity.mediaPlayer.setDisplay(holder);
        activity.isSurfaceReady = true;
        activity.isSeekPending = true;
        activity.seekWhenReady();
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.mediaPlayer != null) {
            // pause is only called on a prepared player, since MediaPlayer rejects it in earlier
            // states.
            if (activity.isPrepared) {
                activity.mediaPlayer.pause();
                DeviceUtils.setKeepScreenOn(activity, false);
            }
            activity.mediaPlayer.setDisplay(null);
            activity.isSurfaceReady = false;
            activity.isSeekPending = false;
        }
    }
}
