/*
 * Click handler for the action button after a failed validation; a click recreates the task's
 * activity.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class RetryOnClickListener
    implements android.view.View.OnClickListener
{

    final ExpansionValidationTask task;

    RetryOnClickListener(ExpansionValidationTask expansionvalidationtask)
    {
        task = expansionvalidationtask;
    }

    public final void onClick(View view)
    {
        task.activity.recreate();
    }
}
