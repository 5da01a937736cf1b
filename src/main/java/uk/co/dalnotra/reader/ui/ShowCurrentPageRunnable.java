/*
 * Fades the title of whichever page the pager shows when this runs; PagesFragment posts it after
 * building the pager.
 */
package uk.co.dalnotra.reader.ui;

final class ShowCurrentPageRunnable implements Runnable {
    final PagesFragment fragment;

    ShowCurrentPageRunnable(PagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.pagerAdapter.fadeTitle(fragment.pager.getCurrentItem());
    }
}
