/*
 * Dialog button handler for PageMarkDialog that dismisses the dialog it was clicked in, whichever
 * button was pressed.
 */
package uk.co.dalnotra.reader.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final PageMarkDialog owner;

    DismissClickListener(PageMarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
