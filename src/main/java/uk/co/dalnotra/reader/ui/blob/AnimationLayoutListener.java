package uk.co.dalnotra.reader.ui.blob;

import android.view.ViewTreeObserver;

final class AnimationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlobAnimationActivity activity;

    AnimationLayoutListener(BlobAnimationActivity activity) {
        this.activity = activity;
    }

    /**
     * Removed first so fitAndLoadContent runs only once, after the web view has been laid out with its
     * size.
     */
    public final void onGlobalLayout() {
        activity.webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.fitAndLoadContent();
    }
}
