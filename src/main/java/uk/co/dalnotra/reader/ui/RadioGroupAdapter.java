/*
 * Pairs an icon drawable resource with the item object it represents.
 */
package uk.co.dalnotra.reader.ui;

public interface RadioGroupAdapter {

    int getIconRes();

    Object getItem();
}
