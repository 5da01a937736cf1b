/*
 * Passes a dialog button click on to the owning ConfirmDialogFragment's onConfirmed, along with
 * that fragment's current Activity.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment dialog;
    ConfirmClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get the Activity
        Activity activity = this.dialog.getActivity();
        // After detaching, the Activity is null, and the confirmation is dropped.
        if (activity != null) {
            this.dialog.onConfirmed(activity);
        }
    }
}
