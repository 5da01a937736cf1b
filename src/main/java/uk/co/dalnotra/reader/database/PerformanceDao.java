/*
 * Reads and writes quiz scores in the performance table through one lazily created
 * DatabaseGateway, and creates and migrates that table. SELECT statements come from selectSql,
 * whose column order follows the columns array and PerformanceColumn, so readRecord and
 * PerformanceSummary read values by enum ordinal. recordResult inserts a score row and then starts
 * PerformanceAverageTask, which reuses selectSql, getInstance and readRecord to refresh the
 * publication's average. migrateFromLegacy moves rows from a performance_v16 table keyed by
 * chapter into this table keyed by quiz id.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.core.BlobLayout;
import uk.co.dalnotra.reader.network.SyncGate;

@SuppressWarnings("ConstantConditions")
public final class PerformanceDao {
    /**
     * The column list used by selection.
     */
    public static final String[] columns = {
            PerformanceColumn.ID.toString(),
            PerformanceColumn.PUBLICATION_CODE.toString(),
            PerformanceColumn.QUIZ_ID.toString(),
            PerformanceColumn.SCORE.toString(),
            PerformanceColumn.MAX_SCORE.toString(),
            PerformanceColumn.CREATED.toString(),
            PerformanceColumn.IS_UPLOADED.toString()
    };

    /**
     * The implementation of the gateway to the database.
     */
    private static DatabaseGateway instance;

    /**
     * Loads all scores for the given publication.
     */
    public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryByPublication(Manifest publication) {
        // Always filters on the publication code, which is passed as a bound argument.
        String filter = String.format("%s = ?", PerformanceColumn.PUBLICATION_CODE.toString());
        String[] bindArgs = new String[]{publication.publicationCode};
        String sql = filter != null ? selectSql() + " WHERE " + filter : selectSql();
        return getInstance().queryLoader(sql, bindArgs);
    }

    /**
     * Creates a record object from the cursor query, or null if something has gone wrong.
     */
    public static PerformanceRecord readRecord(Cursor cursor) {
        // The cursor must already sit on a row of a selectSql query; values are read by
        // PerformanceColumn ordinal.
        PerformanceRecord record = null;
        try {
            long id = cursor.getLong(PerformanceColumn.ID.ordinal());
            int created = cursor.getInt(PerformanceColumn.CREATED.ordinal());
            String code = cursor.getString(PerformanceColumn.PUBLICATION_CODE.ordinal());
            String quiz = cursor.getString(PerformanceColumn.QUIZ_ID.ordinal());
            int score = cursor.getInt(PerformanceColumn.SCORE.ordinal());
            int maxScore = cursor.getInt(PerformanceColumn.MAX_SCORE.ordinal());
            int isUploaded = cursor.getInt(PerformanceColumn.IS_UPLOADED.ordinal());

            record = new PerformanceRecord(id, code, quiz, score, maxScore, created, isUploaded);
        } catch (NullPointerException | IllegalStateException e) {
            // Do nothing
        }
        // Stays null when a read threw NullPointerException or IllegalStateException.
        return record;
    }

    /**
     * Returns the most recent score for the given quiz ID.
     *
     * @param publication The publication to query
     * @param quizId      The quiz to query
     * @return A summary of the most recent score or null.
     */
    public static PerformanceSummary findLatest(Manifest publication, String quizId) {
        String filter = String.format("%s = ? AND %s = ?", PerformanceColumn.PUBLICATION_CODE.toString(), PerformanceColumn.QUIZ_ID.toString());
        // Descending _id puts the row with the highest id first; with AUTOINCREMENT, that is the
        // newest insert.
        String orderByClause = " ORDER BY " + PerformanceColumn.ID.toString() + " DESC";
        String[] bindArgs = new String[]{publication.publicationCode, quizId};

        Cursor cursor = getInstance().rawQuery(selectSql() + " WHERE " + filter + orderByClause, bindArgs);
        try {
            // PerformanceSummary copies its values in its constructor, so the cursor can be closed
            // afterwards. With three matching rows, count is 3 and score comes from the newest
            // row; with none, the result is null.
            return cursor.moveToFirst() ? new PerformanceSummary(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the underlying implementation.
     */
    static DatabaseGateway getInstance() {
        // Created on first use and shared by every method here and by PerformanceAverageTask.
        if (instance == null) {
            instance = new DatabaseGateway();
        }
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        // created defaults to the current Unix time in seconds, and is_uploaded defaults to 0,
        // with the CHECK limiting it to 0 or 1.
        String createPerformanceTableQuery = "CREATE TABLE performance ( " +
                PerformanceColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PerformanceColumn.PUBLICATION_CODE + " TEXT NOT NULL, " +
                PerformanceColumn.QUIZ_ID + " TEXT NOT NULL, " +
                PerformanceColumn.SCORE + " INTEGER NOT NULL, " +
                PerformanceColumn.MAX_SCORE + " INTEGER NOT NULL, " +
                PerformanceColumn.CREATED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')), " +
                PerformanceColumn.IS_UPLOADED + " INTEGER NOT NULL CHECK (" + PerformanceColumn.IS_UPLOADED + " IN (0, 1)) DEFAULT 0" +
                ");";
        db.execSQL(createPerformanceTableQuery);
    }

    /**
     * Copies this publication's performance_v16 rows into the performance table, one chapter at a
     * time, under the chapter's quizId.
     */
    static void migrateFromLegacy(SQLiteDatabase db, Manifest publication) {
        // Copy the legacy chapter score records into the performance table
        new StringBuilder("Upgrading performance data for ").append(publication.publicationCode).append(" to version 2");
        // Without a performance_v16 table, nothing happens.
        if (hasLegacyTable(db)) {
            for (Chapter chapter : Collections.unmodifiableList(publication.chapters)) {
                // Chapters without a quizId are not copied, but the delete below still
                // removes their legacy rows.
                if (chapter.quizId != null) {
                    // The first ? puts the chapter's quizId where the legacy chapter id was; _id,
                    // scores, created and is_uploaded are copied unchanged.
                    String sql = "INSERT INTO performance ("
                            + "_id, "
                            + "publication_code, "
                            + "quiz_id, "
                            + "score, "
                            + "max_score, "
                            + "created,  "
                            + "is_uploaded"
                            + ") SELECT "
                            + "_id, "
                            + "publication_code, "
                            + "?, "
                            + "score, "
                            + "max_score, "
                            + "created,  "
                            + "is_uploaded FROM performance_v16"
                            + " WHERE publication_code = ?"
                            + " AND chapter_id = ?";
                    String[] args = new String[]{chapter.quizId, publication.publicationCode, chapter.code};
                    // rawQuery does not run the statement until the cursor moves, so moveToLast is
                    // what performs the INSERT; the finally closes the cursor even on error.
                    Cursor inserted = db.rawQuery(sql, args);
                    try {
                        inserted.moveToLast();
                    } finally {
                        inserted.close();
                    }
                }
            }
            // Runs only after every chapter has been copied, so no legacy row is lost before its
            // copy is made.
            db.delete("performance_v16", "publication_code = ?", new String[]{publication.publicationCode});

            // Now we've copied and deleted all rows, delete the legacy table if empty
            final Cursor deleted = db.rawQuery("SELECT COUNT(*) FROM performance_v16", null);
            try {
                if (deleted.moveToFirst() && deleted.getInt(0) == 0) {
                    db.execSQL("DROP TABLE performance_v16");
                }
            } finally {
                deleted.close();
            }
        }
    }

    /**
     * Returns the SQL to select all performance records.
     */
    static String selectSql() {
        // After the trailing comma is stripped, this yields SELECT
        // _id,publication_code,quiz_id,score,max_score,created,is_uploaded FROM performance; it is
        // package-private so PerformanceAverageTask can build on it.
        String columnList = "";
        for (String column : columns) {
            columnList += column + ",";
        }
        columnList = columnList.replaceAll(",$", "");
        return String.format("SELECT %s FROM %s", columnList, "performance");
    }

    public static void syncScores(Manifest publication) {
        SyncGate.syncScores(publication);
    }

    public static void recordResult(PublicationActivity context, String quizId, int score, int maximum) {
        // The publication is opened from the activity's asset source, and its code tags the new
        // row.
        Manifest publication = Manifest.open(context.getAssetSource());

        ContentValues values = new ContentValues();
        values.put(PerformanceColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
        values.put(PerformanceColumn.QUIZ_ID.toString(), quizId);
        values.put(PerformanceColumn.SCORE.toString(), score);
        values.put(PerformanceColumn.MAX_SCORE.toString(), maximum);
        // New scores start as not uploaded; _id and created come from the table's AUTOINCREMENT
        // and default.
        values.put(PerformanceColumn.IS_UPLOADED.toString(), 0);
        // A conflicting row is replaced rather than the insert being rejected.
        getInstance().insertWithConflict("performance", values, SQLiteDatabase.CONFLICT_REPLACE);
        PerformanceDao.updateAverageScore(publication);
    }

    public static void updateAverageScore(Manifest publication) {
        // Each call starts a new task; execute returns at once, and the metric updates later.
        new PerformanceAverageTask(publication).execute();
    }

    private static boolean hasLegacyTable(SQLiteDatabase db) {
        // Looks for a sqlite_master entry of type table named performance_v16.
        Cursor v16table = db.query("sqlite_master", null, "type='table' AND name='performance_v16'", null, null, null, null, null);
        try {
            // Any row means the table exists; the finally still closes the cursor before true is
            // returned.
            if (v16table.moveToFirst()) {
                return true;
            }
        } finally {
            v16table.close();
        }
        return false;
    }

    public static void seedRandomScores(Manifest publication) {
        Random random = new Random();

        for (Chapter chapter : Collections.unmodifiableList(publication.chapters)) {
            for (BlobLayout blob : (List<BlobLayout>) chapter.blobs) {
                // Only blobs carrying a quiz get a row, each with a score from 0 to 99 out of 100.
                if (blob.quiz != null) {
                    ContentValues values = new ContentValues();
                    values.put(PerformanceColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
                    values.put(PerformanceColumn.QUIZ_ID.toString(), blob.quiz.id);
                    values.put(PerformanceColumn.SCORE.toString(), random.nextInt(100));
                    values.put(PerformanceColumn.MAX_SCORE.toString(), 100);
                    getInstance().insertAsync("performance", values);
                }
            }
        }
    }
}
