/*
 * Routes taps on the reader's button bar by view id to adding a note, adding a pagemark or opening
 * the overflow menu; any other id is ignored.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

import uk.co.dalnotra.elt.R;

final class ReaderButtonClickListener implements View.OnClickListener
{
    final ReaderActivity activity;

    ReaderButtonClickListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        int id = view.getId();

        // The overflow button passes null, where PinConfirmListener passes the Dev submenu.
        if (id == R.id.buttonbar_add_note)
            this.activity.addNoteForCurrentPage();
        else if (id == R.id.buttonbar_add_mark)
            this.activity.addPagemarkForCurrentPage();
        else if (id == R.id.buttonbar_overflow)
            this.activity.showOverflowMenu(null);
    }
}
