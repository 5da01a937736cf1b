package uk.co.dalnotra.reader.core;

public final class Video {
    public String path;

    public Video(String path) {
        this.path = path;
    }

    /**
     * Returns the raw path, so this can be null.
     */
    @Override
    public final String toString() {
        return this.path;
    }
}
