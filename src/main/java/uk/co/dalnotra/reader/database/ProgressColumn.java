/*
 * Names the progress table columns; order matches ProgressDao.columns, so each ordinal is that
 * column's index in rows from its SELECT.
 */
package uk.co.dalnotra.reader.database;

public enum ProgressColumn {
	ID("_id"),
	PUBLICATION_CODE("publication_code"),
	CHAPTER_ID("chapter_id"),
	PAGE_ID("page_id"),
	TASK_ID("task_id"),
    IS_COMPLETED("is_completed"),
    IS_UPLOADED("is_uploaded"),
    CREATED("created"); // Time of entry into database, as unix time

	private String columnName;
	private ProgressColumn(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public final String toString() {
		return columnName;
	}
}
