/*
 * Copies the video's reported size into the aspect-ratio surface view so it can re-measure to the
 * new proportions.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaPlayer;

import uk.co.dalnotra.reader.ui.AspectRatioSurfaceView;

final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    final BlobVideoActivity activity;

    VideoSizeChangedListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        new StringBuilder("onVideoSizeChanged: width=").append(String.valueOf(width)).append(" height=").append(String.valueOf(height));
        AspectRatioSurfaceView asvVideoView = activity.videoView;
        new StringBuilder("video size resetting").append(" height=").append(String.valueOf(height)).append(" width=").append(String.valueOf(width));
        asvVideoView.videoHeight = height;
        asvVideoView.videoWidth = width;
        // Without this the size fields change but the view keeps its old measured size until
        // something else triggers a layout.
        asvVideoView.requestLayout();
    }
}
