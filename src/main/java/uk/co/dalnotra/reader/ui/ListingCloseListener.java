/*
 * Callback that the page-mark listing calls when its close button is clicked.
 */
package uk.co.dalnotra.reader.ui;

public interface ListingCloseListener {
    void onClose();
}
