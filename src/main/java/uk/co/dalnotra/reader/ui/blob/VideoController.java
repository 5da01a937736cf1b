/*
 * MediaController for the video blob that adds a close button to its control bar.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import uk.co.dalnotra.elt.R;

final class VideoController extends MediaController {
    final BlobVideoActivity activity;
    final ViewGroup container;

    VideoController(BlobVideoActivity activity, Context context, ViewGroup container) {
        super(context);
        this.activity = activity;
        this.container = container;
    }

    public final void setAnchorView(View view) {
        super.setAnchorView(view);
        // Inflated against the container only for layout params, then added to this controller
        // after super has set up the anchor. Each call to setAnchorView adds one more button.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.control_button_videoclose, container, false);
        View landingButton = frameLayout.findViewById(R.id.blob_btn_close);
        landingButton.setOnClickListener(new VideoCloseClickListener(this));
        addView(frameLayout);
    }
}
