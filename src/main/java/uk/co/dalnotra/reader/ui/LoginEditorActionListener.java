/*
 * Submits the login form from the password field's keyboard. The custom R.id.login action, or
 * IME_NULL as sent for the Enter key, calls attemptLogin and consumes the event; other actions
 * return false so default handling runs.
 */
package uk.co.dalnotra.reader.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    final LoginDialogFragment fragment;

    LoginEditorActionListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        boolean result = false;
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            fragment.attemptLogin();
            result = true;
        }
        return result;
    }
}
