/*
 * Receives the Mark whose row was long-clicked in the listing.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.database.Mark;

public interface MarkRemovalListener {
    void onMarkSelected(Mark mark);
}
