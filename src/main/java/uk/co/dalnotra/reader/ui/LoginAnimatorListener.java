/*
 * Sets the login progress view's final state once its fade ends: it stays visible after fading in
 * and becomes GONE after fading out, so that a transparent view no longer takes up layout space.
 */
package uk.co.dalnotra.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LoginAnimatorListener extends AnimatorListenerAdapter {

    final LoginDialogFragment fragment;
    final boolean visible;

    LoginAnimatorListener(LoginDialogFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        fragment.loginStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
