package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaPlayer;

import uk.co.dalnotra.reader.util.DeviceUtils;

/**
 * When playback ends, this lets the screen turn off again, notifies the video activity and marks
 * the task done, which markTaskDone records at most once.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final BlobVideoActivity activity;

    VideoCompletionListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mp) {
        DeviceUtils.setKeepScreenOn(activity, false);
        activity.onPlaybackFinished();
        activity.markTaskDone();
    }
}
