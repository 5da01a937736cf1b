/*
 * Callback that receives the selected item as an Object.
 */
package uk.co.dalnotra.reader.ui;

public interface OnSelectionListener {

    void onSelected(Object item);
}
