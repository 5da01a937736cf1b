package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Note;

final class PageInfoClickListener implements android.view.View.OnClickListener {
    final PagesPagerAdapter adapter;
    final Note info;

    PageInfoClickListener(PagesPagerAdapter pagespageradapter, Note note) {
        adapter = pagespageradapter;
        info = note;
    }

    /**
     * Passes this note to linkListener.onNoteChanged.
     */
    @Override
    public final void onClick(View view) {
        adapter.linkListener.onNoteChanged(info);
    }
}
