/*
 * PagesCallbacks that ignores every event; PagesFragment switches to it on detach. Its
 * runOnUiThread drops the runnable, so anything queued through it never runs.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;

final class NoOpPagesCallbacks implements PagesCallbacks {
    @Override
    public final void onLink(String link) {
    }

    @Override
    public final void onPageChanged(Page page) {
    }

    @Override
    public final void onNoteChanged(Note note) {
    }

    @Override
    public final void onMarkChanged(Mark mark) {
    }

    @Override
    public final void runOnUiThread(Runnable runnable) {
    }
}
