package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.database.Mark;

/**
 * Exactly one field is set. chapter marks a header row, and mark marks an entry row.
 */
public final class ListItem {
    public Chapter chapter;
    public Mark mark;

    public ListItem(Chapter book) {
    	chapter = null;
    	mark = null;
    	chapter = book;
    }

    public ListItem(Mark mark1) {
    	chapter = null;
    	mark = null;
    	mark = mark1;
    }
}
