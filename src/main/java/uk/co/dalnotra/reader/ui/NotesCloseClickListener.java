/*
 * Relays a click on the notes list's close button to the hosting activity's onNotesDismissed, by
 * way of the fragment's listener().
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

/**
 * The notes list's close button.
 */
final class NotesCloseClickListener implements View.OnClickListener {
    final NotesListFragment fragment;

    NotesCloseClickListener(NotesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.listener().onNotesDismissed();
    }
}
