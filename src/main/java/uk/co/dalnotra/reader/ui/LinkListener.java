/*
 * Callback given an internal link's target page as a string.
 */
package uk.co.dalnotra.reader.ui;

public interface LinkListener {
    public void onLink(String page);
}
