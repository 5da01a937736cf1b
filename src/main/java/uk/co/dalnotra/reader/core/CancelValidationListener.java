/*
 * Click handler for the action button while validation runs. A click passes the task's activity to
 * LoginActivity.cancelValidation.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class CancelValidationListener
    implements android.view.View.OnClickListener
{

    final ExpansionValidationTask task;

    CancelValidationListener(ExpansionValidationTask expansionvalidationtask)
    {
        task = expansionvalidationtask;
    }

    public final void onClick(View view)
    {
        LoginActivity.cancelValidation(task.activity);
    }
}
