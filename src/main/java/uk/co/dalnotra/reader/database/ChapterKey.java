/*
 * Holds a publication code and chapter id pair; only code in this package can construct it.
 */
package uk.co.dalnotra.reader.database;

public final class ChapterKey {
	private String publicationCode;
	private String chapterId;

	ChapterKey(String publicationCode, String chapterId) {
		this.publicationCode = publicationCode;
		this.chapterId = chapterId;
	}
}
