/*
 * Completes a hide animation of the chapter details bar: when it ends, the bar is made invisible
 * and the contents selection refreshed; start, repeat and cancel are ignored.
 */
package uk.co.dalnotra.reader.core;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

final class HideAnimatorListener implements Animator.AnimatorListener
{
    final ReaderActivity activity;
    final ViewPropertyAnimator animator;

    HideAnimatorListener(ReaderActivity activity, ViewPropertyAnimator animator)
    {
        this.activity = activity;
        this.animator = animator;
    }

    @Override
    public final void onAnimationCancel(Animator animation) { }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // INVISIBLE, so the bar keeps its layout space.
        this.activity.chapterDetailsContainer.setVisibility(View.INVISIBLE);
        // A ViewPropertyAnimator keeps its listener for later animations, so clearing it stops
        // this hide step from running at the end of a later animation on the same view.
        this.animator.setListener(null);
        this.activity.refreshContentsSelection();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) { }

    @Override
    public final void onAnimationStart(Animator animation) { }
}
