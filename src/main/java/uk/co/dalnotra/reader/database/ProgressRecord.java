/*
 * Holds one progress row with its chapter, page and task already resolved, and its 0/1 flags
 * turned into booleans.
 */
package uk.co.dalnotra.reader.database;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.Task;

public final class ProgressRecord {
    public int id;
    public String publicationCode;
    public Chapter chapter;
    public Page page;
    public Task task;
    public boolean completed;
    public boolean uploaded;
    public int createdTime;

    public ProgressRecord(int id, String publicationCode, Chapter chapter, Page page, Task task, int completed, int uploaded, int createdTime) {
        this.id = id;
        this.publicationCode = publicationCode;
        this.chapter = chapter;
        this.page = page;
        this.task = task;
        // Only exactly 1 counts as true; 0 or any other value gives false.
        this.completed = completed == 1;
        this.uploaded = uploaded == 1;
        this.createdTime = createdTime;
    }
}
