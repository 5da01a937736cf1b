/*
 * Holds a titled group of pages within a chapter. Pages are appended through addPage, which ties
 * each one to this chunk and its chapter. validate then checks the chunk and every page for
 * required fields, throwing ContentException at the first gap.
 */
package uk.co.dalnotra.reader.core;

import java.util.ArrayList;
import java.util.List;

public final class Chunk {
    public String id;

    public String title;

    public String code;

    private Chapter chapter;

    public List pages = new ArrayList();

    public Chunk(String id, String title, String code, Chapter chapter) {
        this.id = id;
        this.title = title;
        this.code = code;
        this.chapter = chapter;
    }

    /**
     * Stops at the first missing field, and an empty page list is itself an error. The chapter's
     * code is read only when id is null, so chapter must be non-null in that case.
     */
    public final void validate() throws ContentException {
        if(this.id == null)
            throw new ContentException("Chunk with no id in chapter " + this.chapter.code);

        if(this.title == null)
            throw new ContentException("No title for chunk " + this.id);

        if(this.pages.size() == 0)
            throw new ContentException("No pages in chunk " + this.id);

        for(Object pageObject : this.pages) {
            Page page = (Page) pageObject;

            // Uses the page's own chapter for the message; for pages made by addPage, that is this
            // chunk's chapter.
            if(page.id == null)
                throw new ContentException("Page with no id in chapter " + page.chapter.path);

            if(page.title == null)
                throw new ContentException("No title for page " + page.id);

            if(page.filename == null)
                throw new ContentException("No filename for [page " + page.id);
        }
    }

    /**
     * The path argument becomes the page's filename, which validate requires to be non-null.
     */
    public final void addPage(String id, String title, String directory, String path) {
        Page page = new Page(id, title, directory, path, this.chapter, this);

        this.pages.add(page);
    }
}
