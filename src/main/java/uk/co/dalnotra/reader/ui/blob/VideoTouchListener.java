/*
 * Shows the media controls on any touch of the video and returns false, so the touch is not
 * consumed.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.MotionEvent;
import android.view.View;

final class VideoTouchListener implements View.OnTouchListener {
    final BlobVideoActivity activity;

    VideoTouchListener(BlobVideoActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        activity.mediaController.show();
        return false;
    }
}
