package uk.co.dalnotra.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LoginFormAnimatorListener extends AnimatorListenerAdapter {

    final LoginDialogFragment fragment;
    final boolean show;

    LoginFormAnimatorListener(LoginDialogFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // While the progress shows, the form is GONE; otherwise it is back.
        fragment.loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
