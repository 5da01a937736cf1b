/*
 * Close button on the video controls: hides them and finishes the video blob with result 2, the
 * same code the standard close button uses.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.View;

final class VideoCloseClickListener implements View.OnClickListener {
    final VideoController controller;

    VideoCloseClickListener(VideoController controller) {
        this.controller = controller;
    }

    public final void onClick(View view) {
        controller.activity.mediaController.hide();
        controller.activity.setResult(2);
        controller.activity.finish();
    }
}
