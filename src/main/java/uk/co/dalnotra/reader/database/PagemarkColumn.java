/*
 * Names the pagemarks table columns; declaration order matters because PagemarkDao reads cursor
 * columns by these ordinals.
 */
package uk.co.dalnotra.reader.database;

public enum PagemarkColumn {
	ID("_id"),
	PUBLICATION_CODE("publication_code"),
	PAGE_ID("page_id"),
	MARK("mark"),
    CREATED("created");

	private String columnName;
	private PagemarkColumn(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public final String toString() {
		return columnName;
	}
}
