/*
 * Each click on the watched view opens a new login dialog fragment, tagged "login", on the owning
 * activity's fragment manager.
 */
package uk.co.dalnotra.reader.core;

import android.app.DialogFragment;
import android.view.View;

import uk.co.dalnotra.reader.ui.LoginDialogFragment;

final class LoginButtonListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginButtonListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		DialogFragment loginDialogFragment = new LoginDialogFragment();
		loginDialogFragment.show(activity.getFragmentManager(), "login");
	}

}
