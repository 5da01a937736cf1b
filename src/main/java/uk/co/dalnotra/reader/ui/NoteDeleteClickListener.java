package uk.co.dalnotra.reader.ui;

import android.view.View;

/**
 * Deletes the note, then closes the editor without saving.
 */
final class NoteDeleteClickListener implements View.OnClickListener {
    final NoteEditorFragment fragment;

    NoteDeleteClickListener(NoteEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.deleteNote();
        fragment.listener.onEditorDismissed();
    }
}
