package uk.co.dalnotra.reader.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;

/**
 * Quick and dirty CursorWrapper that operates on a core Cursor and filters Note rows
 */
final class PageFilteredCursor extends CursorWrapper {
    /**
     * A list of integers that correspond to the rows after filtration
     */
    private List matchingPositions;

    /**
     * A reference to the core Cursor that was passed in to the constructor
     */
    private final Cursor sourceCursor;

    /**
     * Represents the current index on the wrapper
     */
    private int filteredPosition;

    /**
     * Creates a filtered wrapper around a core Cursor containing Note
     * information.
     *
     * @param core
     *            a Cursor with Note dimensions from a NoteStore query
     * @param chapter
     *            the Chapter to count live notes on
     */
    public PageFilteredCursor(Manifest manifest, Chapter chapter, Cursor core) {
        // Construct the CursorWrapper
        super(core);

        // Construct the field set
        sourceCursor = core;
        // Source row positions of matching notes, in source order. Source rows 0, 3 and 4 become
        // wrapper positions 0, 1 and 2.
        matchingPositions = new ArrayList();

        // Do the filtration
        sourceCursor.moveToFirst();
        // Scans with the source's own moves, because this wrapper's overrides depend on
        // matchingPositions, which is still being built.
        while (!sourceCursor.isAfterLast()) {
            // Load the note
            Note thisNote = NoteStore.readRow(manifest, core);
            // Chapters are compared by identity, so only the exact Chapter instance passed in
            // matches.
            if (thisNote != null && thisNote.page.chapter == chapter) {
                matchingPositions.add(Integer.valueOf(sourceCursor.getPosition()));
            }

            // Scroll
            sourceCursor.moveToNext();
        }

        // Scroll to the beginning
        moveToPosition(0);
    }

    @Override
    public final int getCount() {
        // Individual getCount, because every other method depends on it
        return matchingPositions.size();
    }

    @Override
    public final int getPosition() {
        return filteredPosition;
    }

    /**
     * Positions run from -1 (before first) to getCount() (after last). An empty result counts as
     * both before first and after last.
     */
    @Override
    public final boolean isAfterLast() {
        return getPosition() == getCount() || getCount() == 0;
    }

    @Override
    public final boolean isBeforeFirst() {
        return getPosition() == -1 || getCount() == 0;
    }

    @Override
    public final boolean isFirst() {
        return getPosition() == 0 && getCount() != 0;
    }

    @Override
    public final boolean isLast() {
        return getPosition() == getCount() - 1 && getCount() != 0;
    }

    /**
     * Every relative move goes through moveToPosition so the row mapping always applies.
     */
    @Override
    public final boolean move(int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public final boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public final boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public final boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public final boolean moveToPosition(int wrapperPos) {
        // Do wrapper bookkeeping
        boolean result;
        // Out-of-range moves park both cursors at the matching end and return the source cursor's
        // result.
        if (wrapperPos < 0) {
            filteredPosition = -1;
            result = sourceCursor.moveToPosition(-1);
        } else if (wrapperPos >= getCount()) {
            filteredPosition = getCount();
            result = sourceCursor.moveToPosition(sourceCursor.getCount());
        } else {
            // Maps the wrapper position to its stored source row. If the source move fails,
            // filteredPosition keeps its old value.
            result = sourceCursor.moveToPosition((Integer) matchingPositions.get(wrapperPos));
            if (result) {
                filteredPosition = wrapperPos;
            }
        }

        return result;
    }

    @Override
    public final boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }
}
