/*
 * One row of the page-mark listing. It is either a chapter header or a single mark, and the other
 * field is left null.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.database.Mark;

public final class ListItem {
    public Chapter chapter;
    public Mark mark;

    public ListItem(Chapter chapter) {
    	this.chapter = null;
    	this.mark = null;
    	this.chapter = chapter;
    }

    public ListItem(Mark mark) {
    	this.chapter = null;
    	this.mark = null;
    	this.mark = mark;
    }
}
