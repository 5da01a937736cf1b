package uk.co.dalnotra.reader.ui;

/**
 * Told when the note editor is done with, so its host can remove it.
 */
public interface NoteEditorListener {
    void onEditorDismissed();
}
