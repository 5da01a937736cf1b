/*
 * After each layout pass, resizes the activity's main drawer so its menu is 48 percent of the
 * pages container's measured width.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class BottomLayoutChangeListener implements View.OnLayoutChangeListener
{
    final ReaderActivity activity;

    BottomLayoutChangeListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View bottomLayout, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        final int MAIN_DRAWER_WIDTH_PERCENTAGE = 48;

        // The width is zero before the first measure, and skipping then avoids a zero-size menu.
        // Example: 720 px gives (int)(720 × 0.48) = 345, with the fraction truncated.
        if (this.activity.pagesContainer.getMeasuredWidth() > 0)
            // The drawer takes 48% of the page width
            this.activity.mainDrawer.setMenuSize((int)(this.activity.pagesContainer.getMeasuredWidth() * ((double)MAIN_DRAWER_WIDTH_PERCENTAGE/100)));
    }
}
