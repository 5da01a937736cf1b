/*
 * After each layout of the view it watches, sizes the navigation drawer's menu to 48 percent of
 * the pages container's measured width, not the changed view's own width.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class TopLayoutChangeListener implements View.OnLayoutChangeListener
{
    final ReaderActivity activity;

    TopLayoutChangeListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View topLayout, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        final int NAVIGATION_DRAWER_WIDTH_PERCENTAGE = 48;

        // Skipped while the container is unmeasured. Example: 1080 px gives (int)(1080 × 0.48) =
        // 518, dropping the .4.
        if (this.activity.pagesContainer.getMeasuredWidth() > 0)
            // The drawer takes 48% of the page width
            this.activity.navigationDrawer.setMenuSize((int)(this.activity.pagesContainer.getMeasuredWidth() * ((double)NAVIGATION_DRAWER_WIDTH_PERCENTAGE/100)));
    }
}
