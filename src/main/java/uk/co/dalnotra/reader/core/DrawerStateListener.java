package uk.co.dalnotra.reader.core;

import net.simonvt.menudrawer.n;

final class DrawerStateListener implements n
{
    final ReaderActivity activity;

    DrawerStateListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(int oldState)
    {
        // Hides the contents whenever the reported old state is 0.
        if (oldState == 0)
            this.activity.hideContents();
    }
}
