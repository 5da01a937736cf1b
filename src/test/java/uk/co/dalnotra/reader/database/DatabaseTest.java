/*
 * Exercises the SQLite layer directly. It covers the publication a new database is seeded with,
 * the upgrade from schema version 18, the note, pagemark and publication stores, and a loader that
 * queries again after a write. setUp deletes the database file, so InfoDatabaseHelper makes a new
 * database for each test. It also opens the "elt" manifest, which NoteStore and PagemarkDao need
 * to turn stored page ids into page objects. Deletes and loader deliveries finish asynchronously,
 * so the tests wait with ReaderTest.settle.
 */
package uk.co.dalnotra.reader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.NotesMarksBridgeTest;
import uk.co.dalnotra.reader.core.ReaderTest;
import uk.co.dalnotra.reader.util.ModuleAssets;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Manifest elt;

    @Before
    public void setUp() {
        InfoDatabaseHelper.deleteDatabaseFile(app);
        elt = Manifest.open(new ModuleAssets(app, "elt"));
    }

    @Test
    public void newDatabaseHoldsTheFreeSeedPublication() {
        // A new database holds "elt" with purchase status 10, download status 3 and data version
        // 2.
        Publication seed = PublicationStore.findByCode("elt");
        assertNotNull(seed);
        assertEquals(10, seed.purchaseStatus);
        assertEquals(3, seed.downloadStatus);
        assertEquals(2, PublicationStore.getDataVersion(InfoDatabaseHelper.getInstance().getReadableDatabase(), "elt"));
    }

    @Test
    public void upgradeFromVersion18KeepsPublicationsAsFree() {
        // Opening and then closing the helper leaves a current-version file and no open
        // connection. The publications table is then rebuilt in its version-18 shape, without the
        // purchase and long description columns. The next helper access upgrades the file to
        // version 20, so the old row reads back with purchase status 10 and no long description.
        InfoDatabaseHelper.getInstance().getWritableDatabase();
        InfoDatabaseHelper.getInstance().close();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("info.db"), null);
        db.execSQL("DROP TABLE publications");
        db.execSQL("CREATE TABLE publications ( _id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL UNIQUE, title TEXT NOT NULL, subtitle TEXT NULL, description TEXT NULL, version INTEGER NULL, server_version INTEGER NULL, download_id INTEGER NULL, download_status INTEGER NULL, progress_metric INTEGER NULL, performance_metric INTEGER NULL);");
        db.execSQL("INSERT INTO publications (code, title, download_status) VALUES ('old', 'Old course', 3)");
        db.setVersion(18);
        db.close();
        Publication old = PublicationStore.findByCode("old");
        assertEquals(10, old.purchaseStatus);
        assertNull(old.longDescription);
        assertEquals(20, InfoDatabaseHelper.getInstance().getReadableDatabase().getVersion());
    }

    @Test
    public void storesInsertFindUpdateAndDelete() throws Exception {
        ContentValues note = new ContentValues();
        note.put(NoteColumn.PUBLICATION_CODE.toString(), "elt");
        note.put(NoteColumn.PAGE_ID.toString(), "p2");
        note.put(NoteColumn.NOTE.toString(), "remember");
        // insert returns the new row id. readRow resolves the stored page id "p2" through the
        // manifest.
        long id = NoteStore.insert(note);
        Cursor row = DatabaseGateway.rawQuery("SELECT * FROM notes WHERE _id = ?", new String[] {String.valueOf(id)});
        row.moveToFirst();
        Note read = NoteStore.readRow(elt, row);
        assertEquals("p2", read.page.id);
        assertEquals("remember", read.note);
        NoteStore.getGateway().delete("notes", "_id = ?", new String[] {String.valueOf(id)});
        // The delete finishes in the background, so the count is only checked after settling.
        ReaderTest.settle(10);
        assertEquals(0, NotesMarksBridgeTest.count("SELECT * FROM notes"));

        ContentValues mark = new ContentValues();
        mark.put(PagemarkColumn.PUBLICATION_CODE.toString(), "elt");
        mark.put(PagemarkColumn.PAGE_ID.toString(), "p1");
        // values().length + 3 is past every ordinal of PagemarkType, so the stored mark matches no
        // type.
        mark.put(PagemarkColumn.MARK.toString(), PagemarkType.values().length + 3);
        PagemarkDao.getInstance().insert("pagemarks", mark);
        Cursor marks = DatabaseGateway.rawQuery("SELECT _id, publication_code, page_id, mark, created FROM pagemarks", null);
        marks.moveToFirst();
        // An unknown type reads as a mark without a type.
        assertNull(PagemarkDao.readMark(elt, marks).type);
        // Deleting by the same code, page and raw mark value removes the row even though its type
        // is unknown.
        PagemarkDao.deleteMark("elt", "p1", PagemarkType.values().length + 3);
        ReaderTest.settle(10);
        assertEquals(0, NotesMarksBridgeTest.count("SELECT * FROM pagemarks"));

        // Purchase id "sku1" with status 11 puts the publication into both getPurchaseIds and
        // getPurchases. Updating it to status 10 clears its purchase id and takes it out of the
        // purchases.
        Publication paid = new Publication(-1L, "paid", "Paid", null, null, 1, 1, -1L, 0, -1, -1, "sku1", null, 11, null);
        PublicationStore.save(paid);
        assertEquals(1, PublicationStore.getPurchaseIds().size());
        assertEquals(1, PublicationStore.getPurchases().size());
        paid = PublicationStore.findByCode("paid");
        paid.setPurchaseStatus(10);
        PublicationStore.update(paid);
        assertNull(PublicationStore.findByCode("paid").purchaseId);
        assertEquals(0, PublicationStore.getPurchases().size());
        PublicationStore.deleteByCode("paid");
        ReaderTest.settle(10);
        assertNull(PublicationStore.findByCode("paid"));
    }

    @Test
    public void openListReloadsAfterAWrite() throws Exception {
        Loader<Cursor> loader = NoteStore.queryByPublication(elt);
        final List<Integer> counts = new ArrayList<Integer>();
        // The listener records the row count of each cursor delivered. The loops below wait up to
        // 100 settles of 10 rounds each for a first, and then a further, delivery.
        loader.registerListener(0, (l, cursor) -> counts.add(cursor.getCount()));
        loader.startLoading();
        for (int i = 0; i < 100 && counts.isEmpty(); i++) {
            ReaderTest.settle(10);
        }
        assertEquals(Integer.valueOf(0), counts.get(0));

        ContentValues note = new ContentValues();
        note.put(NoteColumn.PUBLICATION_CODE.toString(), "elt");
        note.put(NoteColumn.PAGE_ID.toString(), "p1");
        // The insert must make the open loader query again, so the last count delivered is 1.
        NoteStore.insert(note);
        for (int i = 0; i < 100 && counts.size() < 2; i++) {
            ReaderTest.settle(10);
        }
        assertEquals(Integer.valueOf(1), counts.get(counts.size() - 1));
    }
}
