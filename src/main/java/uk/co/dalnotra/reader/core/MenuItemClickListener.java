/*
 * Handles a tap in the overflow list. It closes panels and picks the menu on show, which is the
 * given submenu or else the popup's menu. For a tap in the publication range of the top-level menu
 * it opens a blob activity. It then dismisses the popup and passes the tapped item to
 * onOptionsItemSelected.
 */
package uk.co.dalnotra.reader.core;

import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import java.util.List;

import uk.co.dalnotra.reader.ui.blob.BlobActivity;

final class MenuItemClickListener implements AdapterView.OnItemClickListener
{
    final ReaderActivity activity;
    final SubMenu subMenu;
    final PopupMenu popupMenu;
    /**
     * The number of items after the publication range at the end of the top-level menu; these are
     * excluded from blob launching.
     */
    final int trailingItems;

    MenuItemClickListener(ReaderActivity activity, SubMenu subMenu, PopupMenu popup, int trailingItems)
    {
        this.activity = activity;
        this.subMenu = subMenu;
        this.popupMenu = popup;
        this.trailingItems = trailingItems;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
    {
        // Close any open panels.
        this.activity.closeAllPanels();

        Menu menu;
        if (this.subMenu != null)
            menu = this.subMenu;
        else
            menu = popupMenu.getMenu();

        if (this.subMenu == null)
        {
            // If we clicked in the list of blobs, then start it as an activity
            if (this.activity.publicationMenuStart != -1 && position >= this.activity.publicationMenuStart &&
                position < (menu.size() - this.trailingItems))
            {
                // A publicationMenuStart of -1 disables the range. Example: start 3, menu size 8
                // and trailingItems 2 give positions 3 to 5, which open blobs 0 to 2 of
                // manifest.menuBlobs.
                Manifest manifest = Manifest.open(this.activity.getAssetSource());
                List blobs = manifest.menuBlobs;

                BlobActivity.start(this.activity, (BlobLayout) blobs.get(position - this.activity.publicationMenuStart));
            }
        }

        // Close the menu.
        this.activity.overflowPopup.dismiss();
        // The handler below still runs for every tap, blob entries included.
        ReaderActivity.onOverflowDismissed(this.activity);

        // Finally, run the handler.
        this.activity.onOptionsItemSelected(menu.getItem(position));
    }
}
