/*
 * Routes a tap on the sign-in button to LoginDialogFragment.attemptLogin, which ignores it while a
 * login is running.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    final LoginDialogFragment fragment;

    LoginClickListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.attemptLogin();
    }
}
