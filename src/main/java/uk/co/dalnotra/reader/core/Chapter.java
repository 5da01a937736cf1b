package uk.co.dalnotra.reader.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Chapter
{
    public int ordinal;
    public String title;
    public String path;
    public List<Chunk> chunks;
    public List blobs;
    public List<Task> tasks;
    public String quizId = null;
    public String code;

    public Chapter(int ordinal, String code, String title, String path)
    {
        this.chunks = new ArrayList<Chunk>();
        this.blobs = new ArrayList();
        this.tasks = new ArrayList();

        this.code = code;
        this.ordinal = ordinal;
        this.title = title;
        this.path = path;
    }

    /**
     * Picks a chunk first, then a page within it, so pages in small chunks are more likely.
     * Throws if there are no chunks or the chosen chunk has no pages.
     */
    public final String randomPage()
    {
        Random rnd = new Random();
        int chunkIndex = rnd.nextInt(this.chunks.size());
        int pageIndex = rnd.nextInt(this.chunks.get(chunkIndex).pages.size());
        return ((Page) this.chunks.get(chunkIndex).pages.get(pageIndex)).id;
    }

    public final Chunk addChunk(String id, String title, String chunkCode)
    {
        // Chunks keep their insertion order, and each chunk gets a back-reference to this chapter.
        Chunk chunk = new Chunk(id, title, chunkCode, this);
        this.chunks.add(chunk);
        return chunk;
    }

    @Override
    public final String toString()
    {
        return this.title;
    }
}
