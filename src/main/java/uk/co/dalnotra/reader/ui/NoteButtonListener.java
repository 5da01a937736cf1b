package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Note;

/**
 * Reads the fragment's listener at click time, so a detached chapter details fragment routes the
 * click to the no-op listener. In the notes list the note's page is asked for.
 */
final class NoteButtonListener implements View.OnClickListener {
    final NotesAdapter adapter;
    final Note note;
    NoteButtonListener(NotesAdapter adapter, Note note) {
        this.adapter = adapter;
        this.note = note;
    }
    @Override
    public void onClick(View v) {
        if (adapter.fragment instanceof NotesListFragment) {
            ((NotesListFragment) adapter.fragment).listener().onNoteEdited(note);
        } else {
            ((ExpandedChapterFragment) adapter.fragment).listener.onNoteButtonClicked(note);
        }
    }

}
