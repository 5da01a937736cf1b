package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Chunk;
import uk.co.dalnotra.reader.database.Note;

/**
 * Callbacks from ExpandedChapterFragment. The fragment falls back to a no-op listener while
 * detached.
 */
public interface ChapterListener {
    /**
     * Action to take when a section is selected
     *
     * @param chunk
     *            the section that was selected
     */
    public void onSectionSelected(Chunk chunk);

    /**
     * Action to take when a Note is selected
     *
     * @param note
     *            the Note that was selected
     */
    public void onNoteOpened(Note note);

    /**
     * Fired by a note row's page button. note is null if readRow failed.
     */
    public void onNoteButtonClicked(Note note);
}
