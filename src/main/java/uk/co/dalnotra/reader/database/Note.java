/*
 * Holds one note as public fields: a long id, publication code, the Page it belongs to, its text
 * and an int creation time.
 */
package uk.co.dalnotra.reader.database;

import uk.co.dalnotra.reader.core.Page;

public final class Note {
    public long id;
    public String publicationCode;
    public Page page;
    public String note;
    public int createdTime;

    public Note(long id, String publicationCode, Page page, String note, int createdTime) {
        this.id = id;
        this.publicationCode = publicationCode;
        this.page = page;
        this.note = note;
        this.createdTime = createdTime;
    }
}
