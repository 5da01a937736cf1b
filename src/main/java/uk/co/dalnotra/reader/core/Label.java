package uk.co.dalnotra.reader.core;

public final class Label {
    public String text;

    public Label(String text) {
        this.text = text;
    }

    /**
     * Returns the raw text, so this can be null.
     */
    @Override
    public final String toString() {
        return this.text;
    }
}
