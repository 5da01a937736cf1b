package uk.co.dalnotra.reader.ui.blob.karaoke;

/**
 * A link in karaoke text: its offset and length in the text, and the id it leads to.
 */
public final class LinkRange {
    public final int start;
    public final int length;
    public final String target;

    public LinkRange(int start, int length, String target) {
        this.start = start;
        this.length = length;
        this.target = target;
    }
}
