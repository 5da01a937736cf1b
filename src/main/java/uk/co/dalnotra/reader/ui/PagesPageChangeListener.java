package uk.co.dalnotra.reader.ui;

import android.support.v4.view.ViewPager;

import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;

final class PagesPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PagesFragment fragment;

    /**
     * Private. Other classes reach it through the byte overload.
     */
    private PagesPageChangeListener(PagesFragment pagesfragment) {
        super();
        fragment = pagesfragment;
    }

    /**
     * The callbacks get the page even when it is null. An index with no page throws
     * PageNotFoundException, which skips the title update and the visibility event.
     */
    @Override
    public final void onPageSelected(int i) {
        try {
            Page page = fragment.getSession().getPageByIndex(i);
            fragment.callbacks.onPageChanged(page);
            if (page != null) {
            	fragment.pagerAdapter.currentTitle = page.chapter.code;
            }
            // Page web views are tagged with their Integer position, so the lookup must use
            // Integer.valueOf(i) to match by equals.
            BearWebView bearwebview = (BearWebView)fragment.pager.findViewWithTag(Integer.valueOf(i));
            if (bearwebview != null) {
                bearwebview.dispatchBearEvent("became-visible");
            }
        } catch (PageNotFoundException pagenotfoundexception) { }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // State 0 means the pager has come to rest.
        if (i == 0) {
            fragment.pagerAdapter.fadeTitle(fragment.pager.getCurrentItem());
        } else {
            // While the pager moves, any running fade is cancelled and the title is restored to
            // full opacity.
            PagesPagerAdapter pagespageradapter = fragment.pagerAdapter;
            if (pagespageradapter.fadingTitle != null) {
                pagespageradapter.fadingTitle.animate().cancel();
                pagespageradapter.fadingTitle.setAlpha(1.0F);
            }
            pagespageradapter.fadingTitle = null;
        }
    }

    PagesPageChangeListener(PagesFragment pagesfragment, byte byte0) {
        this(pagesfragment);
    }
}
