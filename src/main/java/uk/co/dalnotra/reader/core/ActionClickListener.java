/*
 * Forwards any click on the view it is attached to straight to the activity's up-navigation
 * handler, whichever view was clicked.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    final ReaderActivity activity;

    ActionClickListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.onUpNavigation();
    }
}
