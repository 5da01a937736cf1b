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
    public final void onLayoutChange(View topLayout, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
    {
        final int NAVIGATION_DRAWER_WIDTH_PERCENTAGE = 48;

        // Skipped while the width is 0, before measurement. For example, a width of 1000 px gives
        // a 480 px drawer, and the cast truncates.
        if (this.activity.pagesContainer.getMeasuredWidth() > 0)
            // The drawer takes 48% of the page width
            this.activity.navigationDrawer.setMenuSize((int)(this.activity.pagesContainer.getMeasuredWidth() * ((double)NAVIGATION_DRAWER_WIDTH_PERCENTAGE/100)));
    }
}
