/*
 * Pairs an image path with its caption; both fields are public and mutable.
 */
package uk.co.dalnotra.reader.core;

public final class CaptionedImage {
    public String path;
    public String caption;

    public CaptionedImage(String path, String caption) {
        this.path = path;
        this.caption = caption;
    }
}
