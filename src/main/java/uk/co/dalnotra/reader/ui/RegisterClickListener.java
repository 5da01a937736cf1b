/*
 * Starts RegisterActivity from the login dialog when no login is running. It resets the stored API
 * endpoint by passing null and sets loggingIn so that login is blocked during registration. The
 * activity is started through the fragment with request code 1, so the result returns to
 * LoginDialogFragment.onActivityResult, which clears the flag.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import uk.co.dalnotra.reader.util.ReaderPrefs;

final class RegisterClickListener implements View.OnClickListener {

    final LoginDialogFragment fragment;

    RegisterClickListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!fragment.loggingIn) {

            Activity activity = fragment.getActivity();
            if (null != activity) {
                ReaderPrefs.setMobapiEndpoint(activity, null);

                fragment.loggingIn = true;
                Intent registerIntent = new Intent(activity.getApplicationContext(), RegisterActivity.class);
                fragment.startActivityForResult(registerIntent, 1);
            }
        }
    }
}
