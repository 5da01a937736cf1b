/*
 * Names the performance table columns; declaration order must match PerformanceDao.columns,
 * because readRecord reads each column by ordinal.
 */
package uk.co.dalnotra.reader.database;

public enum PerformanceColumn {
	ID("_id"),
	PUBLICATION_CODE("publication_code"),
    QUIZ_ID("quiz_id"),
    SCORE("score"),
    MAX_SCORE("max_score"),
    CREATED("created"), // Time of entry into database as unix time
    IS_UPLOADED("is_uploaded");

	private String columnName;
	private PerformanceColumn(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public final String toString() {
		return columnName;
	}
}
