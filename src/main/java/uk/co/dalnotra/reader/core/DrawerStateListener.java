/*
 * Collapses the activity's contents panel in response to a MenuDrawer state change and ignores
 * slide progress.
 */
package uk.co.dalnotra.reader.core;

import net.simonvt.menudrawer.MenuDrawer;

final class DrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener
{
    final ReaderActivity activity;

    DrawerStateListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    /**
     * newState is not consulted: the first transition away from closed triggers the hide, whatever
     * state follows.
     */
    @Override
    public final void onDrawerStateChange(int oldState, int newState)
    {
        // Hides the contents whenever the reported old state is STATE_CLOSED.
        if (oldState == MenuDrawer.STATE_CLOSED)
            this.activity.hideContents();
    }

    @Override
    public final void onDrawerSlide(float openRatio, int offsetPixels)
    {
    }
}
