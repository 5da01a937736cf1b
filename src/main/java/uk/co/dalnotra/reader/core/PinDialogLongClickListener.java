/*
 * Opens the PIN dialog on a long press of the view it is attached to.
 */
package uk.co.dalnotra.reader.core;

import android.app.DialogFragment;
import android.view.View;

final class PinDialogLongClickListener implements View.OnLongClickListener
{
    final ReaderActivity activity;

    PinDialogLongClickListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        DialogFragment dialog = new PinDialogFragment();
        dialog.show(this.activity.getFragmentManager(), "pindialog");
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
