package uk.co.dalnotra.reader.ui;

import android.content.DialogInterface;

/**
 * Sets the clicked mark type on the dialog's page, or clears it.
 */
final class MarkTypeClickListener implements DialogInterface.OnClickListener {
    final PageMarkDialog owner;

    MarkTypeClickListener(PageMarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.toggle(MarkListAdapter.markAt(which));
    }
}
