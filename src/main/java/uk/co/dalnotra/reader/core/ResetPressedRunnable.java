/*
 * Clears the pressed state of the given view when run, so it can be posted to end a pressed
 * highlight later.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class ResetPressedRunnable implements Runnable
{
    final ReaderActivity activity;
    final View view;

    ResetPressedRunnable(ReaderActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run()
    {
        this.view.setPressed(false);
    }
}
