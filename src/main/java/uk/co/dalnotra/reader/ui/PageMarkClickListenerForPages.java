/*
 * Click listener tied to a single Mark and the pager adapter. The mark is reported through the
 * adapter's callbacks field as it stands when the click happens.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Mark;

final class PageMarkClickListenerForPages implements android.view.View.OnClickListener {
    final PagesPagerAdapter adapter;
    final Mark mark;

    PageMarkClickListenerForPages(PagesPagerAdapter adapter, Mark mark) {
        this.adapter = adapter;
        this.mark = mark;
    }

    /**
     * Passes this mark to callbacks.onMarkChanged.
     */
    @Override
    public final void onClick(View view) {
        adapter.callbacks.onMarkChanged(mark);
    }
}
