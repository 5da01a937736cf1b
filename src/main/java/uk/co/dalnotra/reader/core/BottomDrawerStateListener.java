package uk.co.dalnotra.reader.core;

import net.simonvt.menudrawer.n;

final class BottomDrawerStateListener implements n
{
    final ReaderActivity activity;

    BottomDrawerStateListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(int oldState)
    {
        if (oldState == 0)
            // Refresh our menu UI, so that the selected item highlights automatically
            this.activity.refreshContentsSelection();
    }
}
