/*
 * Queries, deletes and seeds rows in the pagemarks table through one lazily created
 * DatabaseGateway. selectSql lists the columns in PagemarkColumn declaration order, so readMark
 * can read each value by that enum's ordinal from a cursor already positioned on a row. Turning a
 * row into a Mark needs the publication's Manifest, because the stored page id is resolved to a
 * Page there.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.Random;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;

public final class PagemarkDao {
    /**
     * Created on the first getInstance call and then reused by every method here.
     */
    private static DatabaseGateway instance;

    /**
     * Loads all pagemarks matching the given filter.
     */
    public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryWhere(String filter, String[] bindArgs) {
        // A null filter selects every row; otherwise the filter follows WHERE as written, and its
        // ? markers are filled from bindArgs in order.
        String sql = filter != null ? selectSql() + " WHERE " + filter : selectSql();
        return getInstance().queryLoader(sql, bindArgs);
    }

    /**
     * Loads all pagemarks for the given publication.
     */
    public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryByPublication(Manifest publication) {
        final String filter = String.format("%s = ?", PagemarkColumn.PUBLICATION_CODE.toString());

        final String[] bindArgs = new String[]{publication.publicationCode};
        return PagemarkDao.queryWhere(filter, bindArgs);
    }

    public static DatabaseGateway getInstance() {
        if (instance == null) {
            instance = new DatabaseGateway();
        }
        return instance;
    }

    /**
     * Creates a mark object from the cursor query, or null if something has gone wrong.
     */
    public static Mark readMark(Manifest publication, Cursor cursor) {
        Mark mark = null;
        try {
            // Column indexes equal enum ordinals only because selectSql lists the columns in that
            // same order.
            String code = cursor.getString(PagemarkColumn.PUBLICATION_CODE.ordinal());
            // Test that the mark is for the right publication.
            if (code.equals(publication.publicationCode)) {
                int id = cursor.getInt(PagemarkColumn.ID.ordinal());
                int created = cursor.getInt(PagemarkColumn.CREATED.ordinal());
                // fromOrdinal returns null for a stored value outside 0 to 5, so the Mark may
                // carry a null type.
                PagemarkType type = PagemarkType.fromOrdinal(cursor.getInt(PagemarkColumn.MARK.ordinal()));
                // An unknown page id throws PageNotFoundException, which the catch turns into a
                // null result.
                Page page = publication.getPageById(cursor.getString(PagemarkColumn.PAGE_ID.ordinal()));
                mark = new Mark(id, code, page, type, created);
            }
        } catch (NullPointerException | IllegalStateException | PageNotFoundException e) {
            // Do nothing
        }
        return mark;
    }

    public static void deleteMark(String publicationCode, String pageId, int mark) {
        String where = String.format(
                "%s = ? AND %s = ? AND %s = ?",
                PagemarkColumn.PUBLICATION_CODE.toString(),
                PagemarkColumn.PAGE_ID.toString(),
                PagemarkColumn.MARK.toString()
        );
        // The mark is bound as text; every row matching all three values is deleted, duplicates
        // included.
        String[] bindArgs = new String[]{publicationCode, pageId, String.valueOf(mark)};
        getInstance().delete("pagemarks", where, bindArgs);
    }

    private static String selectSql() {
        String columnList = "";
        PagemarkColumn[] columns = PagemarkColumn.values();
        String[] stringColumns = new String[PagemarkColumn.values().length];
        for (int i = 0; i < PagemarkColumn.values().length; i++) {
            stringColumns[i] = columns[i].toString();
        }

        for (String s : stringColumns) {
            columnList += s + ",";
        }
        // Strips the trailing comma, giving SELECT _id,publication_code,page_id,mark,created FROM
        // pagemarks.
        columnList = columnList.replaceAll(",$", "");
        return String.format("SELECT %s FROM %s", columnList, "pagemarks");
    }

    public static void seedRandomMarks(Manifest publication) {
        Random random = new Random();

        for (Chapter chapter : Collections.unmodifiableList(publication.chapters)) {
            // nextInt(5) is drawn again on every test, so each chapter gets a varying number of
            // rows, never more than four.
            for (int i = 0; i < random.nextInt(5); i++) {
                ContentValues values = new ContentValues();
                values.put(PagemarkColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
                values.put(PagemarkColumn.PAGE_ID.toString(), chapter.randomPage());
                // Picks a value within the PagemarkType ordinals, so fromOrdinal can map it back.
                values.put(PagemarkColumn.MARK.toString(), random.nextInt(PagemarkType.values().length));
                getInstance().insertAsync("pagemarks", values);
            }
        }
    }
}
