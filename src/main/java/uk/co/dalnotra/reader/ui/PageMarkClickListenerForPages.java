package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Mark;

final class PageMarkClickListenerForPages implements android.view.View.OnClickListener {
    final PagesPagerAdapter adapter;
    final Mark mark;

    PageMarkClickListenerForPages(PagesPagerAdapter pagespageradapter, Mark mark1) {
        adapter = pagespageradapter;
        mark = mark1;
    }

    /**
     * Passes this mark to linkListener.onMarkChanged.
     */
    @Override
    public final void onClick(View view) {
        adapter.linkListener.onMarkChanged(mark);
    }
}
