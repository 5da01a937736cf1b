/*
 * Implements every ChapterListener callback as an empty method, so callers can invoke a listener
 * without checking for null.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Chunk;
import uk.co.dalnotra.reader.database.Note;

final class NoOpChapterListener implements ChapterListener {
    @Override
    public void onSectionSelected(Chunk chunk) {
    }
    @Override
    public void onNoteOpened(Note note) {
    }
    @Override
    public void onNoteButtonClicked(Note note) {
    }
}
