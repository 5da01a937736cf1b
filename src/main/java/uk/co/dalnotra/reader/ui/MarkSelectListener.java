/*
 * Sets the chosen mark type as the listing's filter and asks the loader to deliver its data again,
 * so onLoadFinished rebuilds the list under that filter.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.database.PagemarkType;

final class MarkSelectListener implements PageMarkSelectListener {
    final PageMarkListFragment fragment;

    MarkSelectListener(PageMarkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMarkSelected(PagemarkType type) {
        fragment.adapter.filter = type;
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
