/*
 * Click handler for the action button after a successful validation; a click recreates the task's
 * activity.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class ReloadOnClickListener
    implements android.view.View.OnClickListener
{

    final ExpansionValidationTask task;

    ReloadOnClickListener(ExpansionValidationTask expansionvalidationtask)
    {
        task = expansionvalidationtask;
    }

    public final void onClick(View view)
    {
        task.activity.recreate();
    }
}
