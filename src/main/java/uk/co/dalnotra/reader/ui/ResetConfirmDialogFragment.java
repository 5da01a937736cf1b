/*
 * Confirmation dialog for resetting the reader. The reset button hands over to
 * ResetConfirmListener, which wipes the local data; cancel has no listener, so it only closes the
 * dialog.
 */
package uk.co.dalnotra.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import uk.co.dalnotra.elt.R;

public final class ResetConfirmDialogFragment extends DialogFragment {
	public ResetConfirmDialogFragment() {
		super();
	}
	
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return (new AlertDialog.Builder(getActivity())).setTitle(R.string.menu_reset).setMessage(R.string.confirm_reset_message_untracked).setPositiveButton(R.string.menu_reset, new ResetConfirmListener(this)).setNegativeButton(R.string.dialog_cancel, null).create();
    }
}
