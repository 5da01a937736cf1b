package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Random;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.core.Task;
import uk.co.dalnotra.reader.network.SyncGate;

/**
 * Static access to the "progress" table, which records completed pages or tasks per publication.
 */
@SuppressWarnings("ConstantConditions")
public final class ProgressDao {
	/**
	 * The column list used by selection.
	 */
	public static final String[] columns = {
            ProgressColumn.ID.toString(),
            ProgressColumn.PUBLICATION_CODE.toString(),
            ProgressColumn.CHAPTER_ID.toString(),
            ProgressColumn.PAGE_ID.toString(),
            ProgressColumn.TASK_ID.toString(),
            ProgressColumn.IS_COMPLETED.toString(),
            ProgressColumn.IS_UPLOADED.toString(),
            ProgressColumn.CREATED.toString()
    };

	/**
	 * The implementation of the gateway to the database.
	 */
	private static DatabaseGateway instance;

	/**
	 * Loads all progress records for the given publication.
	 */
	public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryByPublication(Manifest publication) {
		String filter = String.format("%s = ?", ProgressColumn.PUBLICATION_CODE.toString());
		String[] bindArgs = new String[] {publication.publicationCode};
		// filter is always set here, so the WHERE form is always used.
		String sql = filter != null ? selectSql() + " WHERE " + filter : selectSql();
		return getInstance().queryLoader(sql, bindArgs);
	}

	/**
	 * Builds a record from the current row. Returns null if a caught exception is thrown,
	 * including for an unknown page id.
	 */
	public static ProgressRecord readRecord(Manifest publication, Cursor cursor) {
		ProgressRecord progressRecord = null;
		try {
			int id = cursor.getInt(ProgressColumn.ID.ordinal());
			int created = cursor.getInt(ProgressColumn.CREATED.ordinal());
			String code = cursor.getString(ProgressColumn.PUBLICATION_CODE.ordinal());
			Chapter chapter = publication.getChapterById(cursor.getString(ProgressColumn.CHAPTER_ID.ordinal()));
			String pageId = cursor.getString(ProgressColumn.PAGE_ID.ordinal());
			// A null page_id, as with per-task tracking, gives a null page without any lookup.
			Page page = pageId != null ? publication.getPageById(pageId) : null;
			String taskId = cursor.getString(ProgressColumn.TASK_ID.ordinal());
			int isComplete = cursor.getInt(ProgressColumn.IS_COMPLETED.ordinal());
			int isUploaded = cursor.getInt(ProgressColumn.IS_UPLOADED.ordinal());

			progressRecord = new ProgressRecord(id, code, chapter, page, new Task(taskId), isComplete, isUploaded, created);
		} catch (NullPointerException | IllegalStateException | PageNotFoundException e) {
			// Do nothing
		}
		return progressRecord;
	}

	/**
	 * Returns the matching progress record.
	 *
	 * @param publication The publication to query
	 * @param task The task to query
	 * @return A progress record or null.
	 */
	public static ProgressRecord findByTask(Manifest publication, String task) {
		String filter = String.format("%s = ? AND %s = ?", ProgressColumn.PUBLICATION_CODE.toString(), ProgressColumn.TASK_ID.toString());
		String[] bindArgs = new String[] {publication.publicationCode, task};

		// UNIQUE(publication_code, task_id) allows at most one row for a non-null task.
		Cursor cursor = getInstance().rawQuery(selectSql() + " WHERE " + filter, bindArgs);
		try {
			return cursor.moveToFirst() ? readRecord(publication, cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public static void createTable(SQLiteDatabase db) {
		// Each row sets either page_id or task_id. SQLite treats NULLs as distinct in UNIQUE, so
		// the unset column never causes a clash.
		String createProgressTableQuery = "CREATE TABLE progress ( " +
			ProgressColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			ProgressColumn.PUBLICATION_CODE + " TEXT NOT NULL, " +
			ProgressColumn.CHAPTER_ID + " TEXT NOT NULL, " +
			ProgressColumn.PAGE_ID + " TEXT NULL, " + // Nullable if task_id set instead
			ProgressColumn.TASK_ID + " TEXT NULL, " + // Nullable if page_id set instead
			ProgressColumn.IS_COMPLETED + " INTEGER NOT NULL CHECK (" + ProgressColumn.IS_COMPLETED + " IN (0, 1)) DEFAULT 1, " +
			ProgressColumn.IS_UPLOADED + " INTEGER NOT NULL CHECK (" + ProgressColumn.IS_UPLOADED + " IN (0, 1)) DEFAULT 0, " +
			ProgressColumn.CREATED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')), " +
			"UNIQUE(" + ProgressColumn.PUBLICATION_CODE + ", " + ProgressColumn.PAGE_ID + "), " +
			"UNIQUE(" + ProgressColumn.PUBLICATION_CODE + ", " + ProgressColumn.TASK_ID + ")" +
		");";
		db.execSQL(createProgressTableQuery);
	}

    /**
     * Marks the task completed, if it isn't already so.
     *
     * @param publicationActivity Standard/activity context
     * @param chapter             The chapter the page is in
     * @param page                The page to mark, used when progress is tracked per page
     * @param task                The task to mark, used when progress is tracked per task
     */
    public static void markCompleted(
            PublicationActivity publicationActivity,
            Chapter chapter,
            Page page,
            Task task
    ) {
        Manifest publication = Manifest.open(publicationActivity.getAssetSource());
        ContentValues values = new ContentValues();
        values.put(ProgressColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
        values.put(ProgressColumn.CHAPTER_ID.toString(), chapter.code);
        // Granularity 1 tracks pages, 2 tracks tasks
        if (publication.progressGranularity == 1) {
            // With any other granularity neither id is stored, and no unique constraint stops
            // repeated rows.
            values.put(ProgressColumn.PAGE_ID.toString(), page.id);
        } else if (publication.progressGranularity == 2) {
            values.put(ProgressColumn.TASK_ID.toString(), task.id);
        }
        values.put(ProgressColumn.IS_COMPLETED.toString(), 1);
        values.put(ProgressColumn.IS_UPLOADED.toString(), 0);

        // CONFLICT_IGNORE keeps the existing row on a repeat mark, so its created time and upload
        // flag stay unchanged.
        getInstance().insertWithConflict("progress", values, SQLiteDatabase.CONFLICT_IGNORE);
        updatePercent(publication);
    }

	/**
	 * Returns the underlying implementation.
	 */
	static DatabaseGateway getInstance() {
		if (instance == null) {
			instance = new DatabaseGateway();
		}
		return instance;
	}

	/**
	 * Updates the percent field for the given publication.
	 * Only publications that track progress per task are updated.
	 *
	 * @param publication The publication to update
	 */
	public static void updatePercent(Manifest publication) {
		if (publication.progressGranularity == 2) {
			new ProgressPercentTask(publication).execute();
		}
	}

    /**
     * Returns the SQL to select all progress records.
     */
    private static String selectSql() {
        // Column order follows the columns array, which must match ProgressColumn ordinals for
        // readRecord.
        String columnList = "";
        for (String column : columns) {
            columnList += column + ",";
        }
        columnList = columnList.replaceAll(",$", "");
        return String.format("SELECT %s FROM %s", columnList, "progress");
    }

	public static void syncProgress(Manifest publication) {
		SyncGate.syncProgress(publication);
	}

	public static void seedRandomProgress(Manifest publication) {
		Random random = new Random();
		if (publication.progressGranularity == 2) {
			for (Chapter chapter : Collections.unmodifiableList(publication.chapters)) {
				// i stays below tasks.size(), because nextInt(size + 1) never exceeds size. The
				// bound is redrawn on each pass.
				for (int i = 0; chapter.tasks.size() > 0 && i < random.nextInt(chapter.tasks.size() + 1); i++) {
					ContentValues values = new ContentValues();
					values.put(ProgressColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
					values.put(ProgressColumn.CHAPTER_ID.toString(), chapter.code);
					values.put(ProgressColumn.TASK_ID.toString(), chapter.tasks.get(i).id);
					getInstance().insertAsync("progress", values);
				}
			}
		}
	}
}
