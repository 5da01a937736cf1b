/*
 * Parses a width and height from strings; if either fails to parse, both end up -1.
 */
package uk.co.dalnotra.reader.core;

public final class Size {
    public int width = -1;

    public int height = -1;

    /**
     * A null or non-numeric string makes parseInt throw NumberFormatException, so a width that did
     * parse is reset as well.
     */
    public Size(String width, String height) {
        try {
            this.width = Integer.parseInt(width);
            this.height = Integer.parseInt(height);
        } catch(NumberFormatException e) {
            this.width = -1;
            this.height = -1;
        }
    }
}
