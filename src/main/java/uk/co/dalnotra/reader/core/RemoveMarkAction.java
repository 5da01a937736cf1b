/*
 * After confirmation, deletes one pagemark identified by publication code, page id and mark
 * ordinal, all read from the "extra" bundle inside the fragment arguments.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;
import android.os.Bundle;

import uk.co.dalnotra.reader.database.PagemarkDao;
import uk.co.dalnotra.reader.ui.ConfirmDialogFragment;

public final class RemoveMarkAction extends ConfirmDialogFragment
{
    @Override
    public final void perform(Activity activity)
    {
        Bundle data = getArguments().getBundle("extra");

        // Bundle.getInt returns 0 for a missing "mark-ordinal", so an incomplete bundle targets
        // ordinal 0.
        PagemarkDao.deleteMark(
            data.getString("publication-code"),
            data.getString("page-id"),
            data.getInt("mark-ordinal"));
    }
}
