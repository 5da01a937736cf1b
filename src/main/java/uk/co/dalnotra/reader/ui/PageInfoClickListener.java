/*
 * Click listener bound to one Note and the pager adapter. The adapter's callbacks field is read at
 * click time, so the note goes to whichever callbacks the adapter holds then.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Note;

final class PageInfoClickListener implements android.view.View.OnClickListener {
    final PagesPagerAdapter adapter;
    final Note note;

    PageInfoClickListener(PagesPagerAdapter adapter, Note note) {
        this.adapter = adapter;
        this.note = note;
    }

    /**
     * Passes this note to callbacks.onNoteChanged.
     */
    @Override
    public final void onClick(View view) {
        adapter.callbacks.onNoteChanged(note);
    }
}
