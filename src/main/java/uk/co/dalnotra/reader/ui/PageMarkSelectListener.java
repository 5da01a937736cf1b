/*
 * Callback for a page-mark type chosen in a PageMarkRadioGroup.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.database.PagemarkType;

public interface PageMarkSelectListener {
    void onMarkSelected(PagemarkType pagemarktype);
}
