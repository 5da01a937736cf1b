/*
 * Handles the error dialog's OK button by finishing the host activity with RESULT_CANCELED.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {

    final ErrorDialogFragment dialog;

    ErrorDialogOkListener(ErrorDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = dialog.getActivity();
        // getActivity() returns null once the fragment is detached, and then there is nothing left
        // to finish.
        if (null != activity) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
