/*
 * Holds one page mark as public fields: its int id, publication code, the Page it sits on, its
 * PagemarkType and an int creation time.
 */
package uk.co.dalnotra.reader.database;

import uk.co.dalnotra.reader.core.Page;

public final class Mark {
    public int id;
    public String publicationCode;
    public Page page;
    public PagemarkType type;
    public int createdTime;

    public Mark(int id, String publicationCode, Page page, PagemarkType type, int createdTime) {
        this.id = id;
        this.publicationCode = publicationCode;
        this.page = page;
        this.type = type;
        this.createdTime = createdTime;
    }
}
