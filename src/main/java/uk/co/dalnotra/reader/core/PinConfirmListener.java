/*
 * When the PIN dialog's positive button is pressed, checks the entered digits against a fixed
 * value and, on a match, opens the overflow menu on the Dev submenu of the reader menu.
 */
package uk.co.dalnotra.reader.core;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupMenu;

import uk.co.dalnotra.elt.R;

final class PinConfirmListener implements DialogInterface.OnClickListener
{
    final PinDialogFragment dialog;
    final EditText pinInput;

    PinConfirmListener(PinDialogFragment dialog, EditText pinInput)
    {
        this.dialog = dialog;
        this.pinInput = pinInput;
    }

    @Override
    public final void onClick(DialogInterface dialog_, int which)
    {
        ReaderActivity activity = (ReaderActivity)dialog.getActivity();
        // The fragment may already be detached, in which case getActivity returns null and nothing
        // is shown.
        if (activity != null)
        {
            if (pinInput.getText().toString().equals("6830"))
            {
                // Show the "Dev" submenu.
                PopupMenu popup = new PopupMenu(activity, activity.getPrimaryAnchorView());
                // This popup is never shown; it only inflates activity_reader so the Dev item's
                // submenu can be handed to showOverflowMenu.
                popup.inflate(R.menu.activity_reader);
                activity.showOverflowMenu(popup.getMenu().findItem(R.id.menu_dev).getSubMenu());
            }
        }
    }
}
