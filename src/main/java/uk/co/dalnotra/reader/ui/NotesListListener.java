package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.database.Note;

public interface NotesListListener {
    /**
     * The note is chosen for editing.
     */
    void onNoteChosen(Note note);

    /**
     * The note's page is asked for.
     */
    void onNoteEdited(Note note);

    void onNotesDismissed();
}
