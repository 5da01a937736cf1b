package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.Note;

/**
 * Reads the fragment's listener at click time, so a detached fragment routes the click to the
 * no-op listener.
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
        adapter.fragment.listener.onNoteButtonClicked(note);
    }

}
