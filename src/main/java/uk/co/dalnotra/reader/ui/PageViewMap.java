/*
 * Raw HashMap that keeps a reference to the PagesPagerAdapter it was built with.
 */
package uk.co.dalnotra.reader.ui;

import java.util.HashMap;

public final class PageViewMap extends HashMap {
    final PagesPagerAdapter adapter;

	public PageViewMap(PagesPagerAdapter adapter) {
        this.adapter = adapter;
    }
}
