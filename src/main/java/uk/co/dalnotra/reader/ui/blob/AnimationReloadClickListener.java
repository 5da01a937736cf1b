/*
 * Click handler that makes the animation activity's web view reload its current page when tapped.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.view.View;

final class AnimationReloadClickListener implements View.OnClickListener {
    final BlobAnimationActivity activity;

    AnimationReloadClickListener(BlobAnimationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.webView.reload();
    }
}
