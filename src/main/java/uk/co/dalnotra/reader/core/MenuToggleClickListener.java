package uk.co.dalnotra.reader.core;

import android.view.View;

final class MenuToggleClickListener implements View.OnClickListener
{
    final ReaderActivity activity;

    MenuToggleClickListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Chooses between hiding and showing the contents based on
        // navigationDrawer.isMenuVisible(). The selection is refreshed either way.
        if (this.activity.navigationDrawer.isMenuVisible())
            this.activity.hideContents();
        else
            this.activity.showContents();

        this.activity.refreshContentsSelection();
    }
}
