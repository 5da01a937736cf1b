/*
 * Receives the page a user picked, through onPageChosen.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Page;

public interface PagemarkListener {
    void onPageChosen(Page page);
}
