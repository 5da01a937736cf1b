/*
 * A confirmation action that closes the activity and reports result code 2 to whichever activity
 * started it.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;

import uk.co.dalnotra.reader.ui.ConfirmDialogFragment;

public final class ExitAction extends ConfirmDialogFragment
{
    @Override
    public final void perform(Activity activity)
    {
        activity.setResult(2);
        activity.finish();
    }
}
