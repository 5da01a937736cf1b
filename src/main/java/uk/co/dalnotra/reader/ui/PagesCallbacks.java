/*
 * Events the pages view reports to its host, plus a way to run work on the UI thread; onLink comes
 * from LinkListener.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;

public interface PagesCallbacks extends LinkListener {
    void onPageChanged(Page page);
    void onNoteChanged(Note note);
    void onMarkChanged(Mark mark);
    void runOnUiThread(Runnable runnable);
}
