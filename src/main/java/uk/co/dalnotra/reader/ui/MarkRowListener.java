package uk.co.dalnotra.reader.ui;

import android.view.View;

/**
 * A mark's row in the page mark listing: a click goes to its page, a long click asks to remove it.
 */
final class MarkRowListener implements View.OnClickListener, View.OnLongClickListener {
    final PageMarkAdapter adapter;
    final ListItem item;

    MarkRowListener(PageMarkAdapter adapter, ListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ((PagemarkListener) adapter.activity).onPageChosen(item.mark.page);
    }

    @Override
    public final boolean onLongClick(View view) {
        ((MarkRemovalListener) adapter.activity).onMarkSelected(item.mark);
        return true;
    }
}
