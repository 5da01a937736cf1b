/*
 * Keeps Publication rows in a local SQLite database, through a lazily created DatabaseGateway for
 * most calls and through a caller's SQLiteDatabase for table creation and data-version work. Reads
 * map each cursor row to a Publication by column position, so the SQL, the columnNames array and
 * the PublicationColumn order must stay aligned. Updates and deletes match on the unique code, not
 * the id. A second table holds one data version per publication code, written as 2 on creation,
 * save and update. Every method that opens a cursor closes it in a finally block, even when
 * reading throws.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BearApplication;

public final class PublicationStore {
    /**
     * Column names in PublicationColumn order; buildSelectAll joins them so that selected rows
     * line up with the ordinals readPublication reads.
     */
    public static final String[] columnNames = {PublicationColumn.ID.toString(), PublicationColumn.CODE.toString(), PublicationColumn.TITLE.toString(), PublicationColumn.SUBTITLE.toString(), PublicationColumn.DESCRIPTION.toString(), PublicationColumn.VERSION.toString(), PublicationColumn.SERVER_VERSION.toString(), PublicationColumn.DOWNLOAD_ID.toString(), PublicationColumn.DOWNLOAD_STATUS.toString(), PublicationColumn.PROGRESS_METRIC.toString(), PublicationColumn.PERFORMANCE_METRIC.toString(), PublicationColumn.PURCHASE_ID.toString(), PublicationColumn.PRICE.toString(), PublicationColumn.PURCHASE_STATUS.toString(), PublicationColumn.LONG_DESCRIPTION.toString()};
    /**
     * Shared by all static methods and created on the first getDatabase call; methods that call
     * getDatabase() and then use dbHelper directly rely on that call to make it non-null.
     */
    private static DatabaseGateway dbHelper;

    /**
     * Returns the stored data version for the code, or -1 when no row exists; the query is limited
     * to one row.
     */
    public static int getDataVersion(SQLiteDatabase database, String publicationCode) {
        Cursor query = database.query("publication_data_version", new String[]{"data_version"}, "publication_code = ?", new String[]{publicationCode}, null, null, null, "1");
        try {
            if (query.moveToFirst()) {
                return query.getInt(0);
            }
            return -1;
        } finally {
            query.close();
        }
    }

    /**
     * Returns a loader over every publication with columns in columnNames order, sorted by title
     * ascending, e.g. "SELECT _id,code,...,long_description FROM publications ORDER BY title ASC".
     */
    public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryAll() {
        return getDatabase().queryLoader(buildSelectAll() + " ORDER BY " + PublicationColumn.TITLE.toString() + " ASC", (String[]) null);
    }

    public static Publication findByDownloadId(long downloadId) {
        // Called only for its side effect of creating dbHelper before the next line uses it.
        getDatabase();
        // SELECT * works with readPublication's ordinals because createTables declares the columns
        // in PublicationColumn order; returns null when no row matches.
        return readFirst(dbHelper.rawQuery(("SELECT * FROM publications WHERE " + PublicationColumn.DOWNLOAD_ID.toString()) + " = " + downloadId, (String[]) null));
    }

    /**
     * Builds a Publication from the cursor's current row, taking column i from the
     * PublicationColumn with ordinal i. Returns null instead of throwing when reading raises a
     * NullPointerException or IllegalStateException; getAllByCode skips such null results.
     */
    public static Publication readPublication(Cursor cursor) {
        Publication publication = null;
        try {
            publication = new Publication(cursor.getLong(PublicationColumn.ID.ordinal()), cursor.getString(PublicationColumn.CODE.ordinal()), cursor.getString(PublicationColumn.TITLE.ordinal()), cursor.getString(PublicationColumn.SUBTITLE.ordinal()), cursor.getString(PublicationColumn.DESCRIPTION.ordinal()), cursor.getInt(PublicationColumn.VERSION.ordinal()), cursor.getInt(PublicationColumn.SERVER_VERSION.ordinal()), cursor.getLong(PublicationColumn.DOWNLOAD_ID.ordinal()), cursor.getInt(PublicationColumn.DOWNLOAD_STATUS.ordinal()), cursor.getInt(PublicationColumn.PROGRESS_METRIC.ordinal()), cursor.getInt(PublicationColumn.PERFORMANCE_METRIC.ordinal()), cursor.getString(PublicationColumn.PURCHASE_ID.ordinal()), cursor.getString(PublicationColumn.PRICE.ordinal()), cursor.getInt(PublicationColumn.PURCHASE_STATUS.ordinal()), cursor.getString(PublicationColumn.LONG_DESCRIPTION.ordinal()));
        } catch (NullPointerException e) {
        } catch (IllegalStateException e2) {
        }
        return publication;
    }

    public static Publication findByCode(String code) {
        getDatabase();
        // The code is bound as a parameter; since code is UNIQUE there is at most one match, or
        // null when there is none.
        return readFirst(dbHelper.rawQuery(("SELECT * FROM publications WHERE " + PublicationColumn.CODE.toString()) + " = ?", new String[]{code}));
    }

    public static void createTables(SQLiteDatabase database) {
        // Column order here must match PublicationColumn, because SELECT * readers index columns
        // by ordinal. The code, title and purchase_status columns are NOT NULL, so every insert
        // must supply them, and code must be unique.
        database.execSQL("CREATE TABLE publications ( " + PublicationColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PublicationColumn.CODE + " TEXT NOT NULL UNIQUE, " + PublicationColumn.TITLE + " TEXT NOT NULL, " + PublicationColumn.SUBTITLE + " TEXT NULL, " + PublicationColumn.DESCRIPTION + " TEXT NULL, " + PublicationColumn.VERSION + " INTEGER NULL, " + PublicationColumn.SERVER_VERSION + " INTEGER NULL, " + PublicationColumn.DOWNLOAD_ID + " INTEGER NULL, " + PublicationColumn.DOWNLOAD_STATUS + " INTEGER NULL, " + PublicationColumn.PROGRESS_METRIC + " INTEGER NULL, " + PublicationColumn.PERFORMANCE_METRIC + " INTEGER NULL," + PublicationColumn.PURCHASE_ID + " TEXT NULL," + PublicationColumn.PRICE + " TEXT NULL," + PublicationColumn.PURCHASE_STATUS + " INTEGER NOT NULL," + PublicationColumn.LONG_DESCRIPTION + " TEXT NULL);");
        // One data-version row per publication code, unique by code.
        database.execSQL("CREATE TABLE publication_data_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL UNIQUE, data_version INTEGER NOT NULL);");
        // Seeds the row with code "elt", titled with the app name, download status 3 and purchase
        // status 10 (free).
        ContentValues contentValues = new ContentValues();
        contentValues.put(PublicationColumn.CODE.toString(), "elt");
        contentValues.put(PublicationColumn.TITLE.toString(), BearApplication.getInstance().getResources().getString(R.string.app_name));
        contentValues.put(PublicationColumn.DOWNLOAD_STATUS.toString(), Integer.valueOf(3));
        contentValues.put(PublicationColumn.PURCHASE_STATUS.toString(), Integer.valueOf(10));
        // -1: no progress or score yet, and no download.
        contentValues.put(PublicationColumn.PROGRESS_METRIC.toString(), Integer.valueOf(-1));
        contentValues.put(PublicationColumn.PERFORMANCE_METRIC.toString(), Integer.valueOf(-1));
        contentValues.put(PublicationColumn.DOWNLOAD_ID.toString(), Integer.valueOf(-1));
        database.insert("publications", null, contentValues);
        ContentValues versionValues = new ContentValues();
        versionValues.put("publication_code", "elt");
        // Same data version 2 as save and updateDataVersion write; the three places must agree.
        versionValues.put("data_version", Integer.valueOf(2));
        database.insert("publication_data_version", null, versionValues);
    }

    /**
     * Inserts the row with conflict mode 4, then a data-version row of 2 for the same code; the
     * Publication id is not written, so the database assigns _id.
     */
    public static void save(Publication publication) {
        getDatabase().insertWithConflict("publications", toContentValues(publication), 4);
        ContentValues contentValues = new ContentValues();
        contentValues.put("publication_code", publication.code);
        contentValues.put("data_version", Integer.valueOf(2));
        getDatabase().insertWithConflict("publication_data_version", contentValues, 4);
    }

    /**
     * Maps each code to its Publication using buildSelectAll; rows that fail to read are left out,
     * and since code is unique no entry is overwritten.
     */
    public static Map getAllByCode() {
        HashMap hashMap = new HashMap();
        getDatabase();
        Cursor cursor = dbHelper.rawQuery(buildSelectAll(), new String[0]);
        try {
            while (cursor.moveToNext()) {
                Publication publication = readPublication(cursor);
                if (publication != null) {
                    hashMap.put(publication.code, publication);
                }
            }
            return hashMap;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads only the first row, returns null for an empty cursor and always closes the cursor.
     */
    private static Publication readFirst(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? readPublication(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the data version to 2 for the code; a code with no version row stays without one,
     * because update inserts nothing.
     */
    public static void updateDataVersion(SQLiteDatabase database, String publicationCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("data_version", Integer.valueOf(2));
        database.update("publication_data_version", contentValues, "publication_code = ?", new String[]{publicationCode});
    }

    /**
     * Deletes only the publications row; the code's publication_data_version row stays.
     */
    public static void deleteByCode(String code) {
        getDatabase().delete("publications", String.format("%s = ?", new Object[]{PublicationColumn.CODE.toString()}), new String[]{code});
    }

    /**
     * Matches on code, so the id field is ignored and every other column is overwritten from the
     * object, nulls included.
     */
    public static void update(Publication publication) {
        String codeColumn = PublicationColumn.CODE.toString();
        String[] whereArgs = {publication.code};
        getDatabase().update("publications", toContentValues(publication), String.format("%s = ?", new Object[]{codeColumn}), whereArgs);
    }

    /**
     * Holds every column except _id, so inserts get a generated id and updates keep the existing
     * one.
     */
    private static ContentValues toContentValues(Publication publication) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PublicationColumn.CODE.toString(), publication.code);
        contentValues.put(PublicationColumn.TITLE.toString(), publication.title);
        contentValues.put(PublicationColumn.SUBTITLE.toString(), publication.subtitle);
        contentValues.put(PublicationColumn.DESCRIPTION.toString(), publication.description);
        contentValues.put(PublicationColumn.VERSION.toString(), Integer.valueOf(publication.version));
        contentValues.put(PublicationColumn.SERVER_VERSION.toString(), Integer.valueOf(publication.serverVersion));
        contentValues.put(PublicationColumn.DOWNLOAD_ID.toString(), Long.valueOf(publication.downloadId));
        contentValues.put(PublicationColumn.DOWNLOAD_STATUS.toString(), Integer.valueOf(publication.downloadStatus));
        contentValues.put(PublicationColumn.PROGRESS_METRIC.toString(), Integer.valueOf(publication.progressMetric));
        contentValues.put(PublicationColumn.PERFORMANCE_METRIC.toString(), Integer.valueOf(publication.performanceMetric));
        contentValues.put(PublicationColumn.PURCHASE_ID.toString(), publication.purchaseId);
        contentValues.put(PublicationColumn.PRICE.toString(), publication.price);
        contentValues.put(PublicationColumn.PURCHASE_STATUS.toString(), Integer.valueOf(publication.purchaseStatus));
        contentValues.put(PublicationColumn.LONG_DESCRIPTION.toString(), publication.longDescription);
        return contentValues;
    }

    /**
     * Collects the download ids of rows whose download status is 1 or 2, skipping null ids;
     * returns an empty list when none match.
     */
    public static List findActiveDownloadIds() {
        ArrayList arrayList = new ArrayList();
        getDatabase();
        Cursor cursor = dbHelper.rawQuery("SELECT " + PublicationColumn.DOWNLOAD_ID + " FROM publications WHERE " + PublicationColumn.DOWNLOAD_STATUS + " IN ( 1, 2)", new String[0]);
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    arrayList.add(Long.valueOf(cursor.getLong(0)));
                }
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every non-null purchase id, whatever the purchase status.
     */
    public static List getPurchaseIds() {
        ArrayList arrayList = new ArrayList();
        getDatabase();
        Cursor cursor = dbHelper.rawQuery("SELECT " + PublicationColumn.PURCHASE_ID + " FROM publications WHERE " + PublicationColumn.PURCHASE_ID + " IS NOT NULL", new String[0]);
        try {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns rows that have a purchase id and a purchase status other than 10; entries come
     * straight from readPublication.
     */
    public static List getPurchases() {
        ArrayList arrayList = new ArrayList();
        getDatabase();
        Cursor cursor = dbHelper.rawQuery("SELECT * FROM publications WHERE " + PublicationColumn.PURCHASE_ID + " IS NOT NULL AND " + PublicationColumn.PURCHASE_STATUS + " <> " + 10, new String[0]);
        try {
            while (cursor.moveToNext()) {
                arrayList.add(readPublication(cursor));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Creates the gateway on first use and returns the same instance afterwards.
     */
    private static DatabaseGateway getDatabase() {
        if (dbHelper == null) {
            dbHelper = new DatabaseGateway();
        }
        return dbHelper;
    }

    /**
     * Appends each name plus a comma, then strips the trailing comma with the ",$" pattern; e.g.
     * "_id,code,...,long_description," becomes "SELECT _id,code,...,long_description FROM
     * publications".
     */
    private static String buildSelectAll() {
        String columns = "";
        for (String column : columnNames) {
            columns = columns + column + ",";
        }
        return String.format("SELECT %s FROM %s", new Object[]{columns.replaceAll(",$", ""), "publications"});
    }
}
