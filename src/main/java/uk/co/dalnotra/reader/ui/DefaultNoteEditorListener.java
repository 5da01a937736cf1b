package uk.co.dalnotra.reader.ui;

/**
 * Used while the editor has no host that listens.
 */
final class DefaultNoteEditorListener implements NoteEditorListener {
    @Override
    public final void onEditorDismissed() {
    }
}
