/*
 * Refreshes the activity's contents selection whenever a MenuDrawer leaves its closed state, so
 * highlighting is current as the drawer comes into view.
 */
package uk.co.dalnotra.reader.core;

import net.simonvt.menudrawer.MenuDrawer;

final class BottomDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener
{
    final ReaderActivity activity;

    BottomDrawerStateListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDrawerStateChange(int oldState, int newState)
    {
        if (oldState == MenuDrawer.STATE_CLOSED)
            // Refresh our menu UI, so that the selected item highlights automatically
            this.activity.refreshContentsSelection();
    }

    /**
     * Slide progress is not needed; only state changes matter.
     */
    @Override
    public final void onDrawerSlide(float openRatio, int offsetPixels)
    {
    }
}
