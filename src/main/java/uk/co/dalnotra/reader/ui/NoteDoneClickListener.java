package uk.co.dalnotra.reader.ui;

import android.view.View;

/**
 * Closes the editor; its removal pauses it, which saves the text.
 */
final class NoteDoneClickListener implements View.OnClickListener {
    final NoteEditorFragment fragment;

    NoteDoneClickListener(NoteEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onEditorDismissed();
    }
}
