/*
 * Pager listener that keeps PagesFragment in step with the page on screen. On selection it looks
 * up the page by position, reports it through the fragment's callbacks, records its chapter as
 * current, and tells that page's web view it became visible. While the pager moves, any running
 * title fade is cancelled and the title is shown fully; once the pager settles, the current item's
 * title fades.
 */
package uk.co.dalnotra.reader.ui;

import android.support.v4.view.ViewPager;

import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;

final class PagesPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PagesFragment fragment;

    private PagesPageChangeListener(PagesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        try {
            // A position with no page throws PageNotFoundException, which skips all of the steps
            // below.
            Page page = fragment.getManifest().getPageByIndex(position);
            fragment.callbacks.onPageChanged(page);
            if (page != null) {
            	fragment.pagerAdapter.currentChapterId = page.chapter.code;
            }
            // Page web views are tagged with their Integer position, so the lookup must use
            // Integer.valueOf(position) to match by equals.
            BearWebView webView = (BearWebView)fragment.pager.findViewWithTag(Integer.valueOf(position));
            if (webView != null) {
                webView.dispatchBearEvent("became-visible");
            }
        } catch (PageNotFoundException e) { }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // The pager has come to rest.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            fragment.pagerAdapter.fadeTitle(fragment.pager.getCurrentItem());
        } else {
            if (fragment.pagerAdapter.fadingTitle != null) {
                fragment.pagerAdapter.fadingTitle.animate().cancel();
                fragment.pagerAdapter.fadingTitle.setAlpha(1.0F);
            }
            fragment.pagerAdapter.fadingTitle = null;
        }
    }

    /**
     * Package constructor used by PagesFragment; the byte argument is ignored.
     */
    PagesPageChangeListener(PagesFragment fragment, byte marker) {
        this(fragment);
    }
}
