package uk.co.dalnotra.reader.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Book
{
    public int ordinal;
    public String title;
    public String path;
    public List<Chunk> sections;
    public List bookmarks;
    public List<Task> notes;
    public String searchQuery = null;
    public String code;

    public Book(int ordinal, String code, String title, String path)
    {
        this.sections = new ArrayList<Chunk>();
        this.bookmarks = new ArrayList();
        this.notes = new ArrayList();

        this.code = code;
        this.ordinal = ordinal;
        this.title = title;
        this.path = path;
    }

    /**
     * Picks a section first, then a page within it, so pages in small sections are more likely.
     * Throws if there are no sections or the chosen section has no pages.
     */
    public final String randomPage()
    {
        Random rnd = new Random();
        int sectionIndex = rnd.nextInt(this.sections.size());
        int pageIndex = rnd.nextInt(this.sections.get(sectionIndex).pages.size());
        return ((Page) this.sections.get(sectionIndex).pages.get(pageIndex)).id;
    }

    public final Chunk addSection(String id, String title, String urlPart)
    {
        // Sections keep their insertion order, and each chunk gets a back-reference to this book.
        Chunk chunk = new Chunk(id, title, urlPart, this);
        this.sections.add(chunk);
        return chunk;
    }

    @Override
    public final String toString()
    {
        return this.title;
    }
}
