/*
 * Names each column of the publications table: toString gives the SQL column name and the ordinal
 * is used as the cursor index, so declaration order must match the table and the select order.
 */
package uk.co.dalnotra.reader.database;

public enum PublicationColumn {
    ID("_id"),
    CODE("code"),
    TITLE("title"),
    SUBTITLE("subtitle"),
    DESCRIPTION("description"),
    VERSION("version"),
    SERVER_VERSION("server_version"),
    DOWNLOAD_ID("download_id"),
    DOWNLOAD_STATUS("download_status"),
    PROGRESS_METRIC("progress_metric"),
    PERFORMANCE_METRIC("performance_metric"),
    PURCHASE_ID("purchase_id"),
    PRICE("price"),
    PURCHASE_STATUS("purchase_status"),
    LONG_DESCRIPTION("long_description");

    private String columnName;

    private PublicationColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public final String toString() {
        return this.columnName;
    }
}
