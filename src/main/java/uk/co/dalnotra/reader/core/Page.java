/*
 * Holds one page's id, title, file location and its owning chapter and chunk. Chunk.addPage
 * creates these, and Chunk.validate checks id, title and filename.
 */
package uk.co.dalnotra.reader.core;

public final class Page {
    /**
     * Starts at -1; nothing here assigns it.
     */
    public int index = -1;

    public String id;

    public String title;

    public String directory;

    public String filename;

    public Chapter chapter;

    public Chunk chunk;

    public Page(String id, String title, String directory, String filename, Chapter chapter, Chunk chunk) {
        this.id = id;
        this.title = title;
        this.directory = directory;
        this.filename = filename;
        this.chapter = chapter;
        this.chunk = chunk;
    }

    @Override
    public final String toString() {
        // The title doubles as the display text; it is null if no title was given.
        return this.title;
    }
}
