/*
 * Starts playback once a seek completes and keeps the screen on, then unregisters itself, so later
 * seeks do not call start again.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaPlayer;

import uk.co.dalnotra.reader.util.DeviceUtils;

final class VideoSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final BlobVideoActivity activity;

    VideoSeekCompleteListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    public final void onSeekComplete(MediaPlayer mp) {
        mp.start();
        DeviceUtils.setKeepScreenOn(activity, true);
        mp.setOnSeekCompleteListener(null);
    }
}
