/*
 * Owns the single SQLiteOpenHelper for "info.db" at schema version 20 and builds and migrates its
 * tables. getInstance creates the helper on first use from the application context.
 * deleteDatabaseFile clears it, so the next getInstance opens a fresh file. onUpgrade moves an old
 * schema forward one version at a time. If any step throws SQLException, it drops every table and
 * rebuilds through onCreate, which loses all stored data. upgradePublicationData is a separate,
 * per-publication data migration tracked in the publication_data_version table.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.core.Manifest;

public final class InfoDatabaseHelper extends SQLiteOpenHelper {
   private static InfoDatabaseHelper instance = null;

   private InfoDatabaseHelper(Context context) {
      super(context, "info.db", null, 20);
   }

   /**
    * Synchronized, so two threads calling it at once still share one helper.
    */
   public static synchronized InfoDatabaseHelper getInstance() {
      if(instance == null) {
         instance = new InfoDatabaseHelper(BearApplication.getInstance());
      }

      return instance;
   }

   public static synchronized void deleteDatabaseFile(Context context) {
      // Closing before the file is deleted stops the old helper from holding an open handle.
      // Clearing the field makes getInstance build a new helper.
      if(instance != null) {
         instance.close();
         instance = null;
      }

      context.deleteDatabase("info.db");
   }

   /**
    * Also drops the _v16, _v17 and _v18 copies that upgrade steps create, so a failed upgrade
    * leaves none of them behind.
    */
   private static void dropAllTables(SQLiteDatabase database) {
      dropTable(database, "pagemarks");
      dropTable(database, "progress");
      dropTable(database, "performance");
      dropTable(database, "notes");
      dropTable(database, "self_evaluation");
      dropTable(database, "publications");
      dropTable(database, "publication_data_version");
      dropTable(database, "performance_v16");
      dropTable(database, "progress_v17");
      dropTable(database, "publications_v18");
   }

   private static void dropTable(SQLiteDatabase database, String name) {
      // IF EXISTS lets a table that was never created be skipped without throwing.
      database.execSQL("DROP TABLE IF EXISTS " + name + ";");
   }

   public static void upgradePublicationData(Manifest publication) {
      new StringBuilder("Upgrade publication data for ").append(publication.publicationCode).append("?");
      SQLiteDatabase db = getInstance().getWritableDatabase();
      // A result of -1 means there is no version row for this code. In that case, and when the
      // version is already 2 or higher, nothing changes.
      int currentVersion = PublicationStore.getDataVersion(db, publication.publicationCode);
      if(currentVersion == -1) {
         new StringBuilder("No publication_data_version record for ").append(publication.publicationCode);
      } else if(currentVersion == 2) {
         new StringBuilder("Publication data for ").append(publication.publicationCode).append("already up-to-date");
      } else if(currentVersion < 2) {
         try {
            new StringBuilder("Upgrading publication data for ").append(publication.publicationCode).append("to version 2");
            // The performance data is moved first and the version is recorded after it. An
            // SQLException from either call is caught, so the caller never sees a failure.
            PerformanceDao.migrateFromLegacy(db, publication);
            PublicationStore.updateDataVersion(db, publication.publicationCode);
         } catch (SQLException e) {
            new StringBuilder("Error upgrading publication data for ").append(publication.publicationCode);
         }
      }
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      // created defaults to the current Unix time in seconds, which readers get through getInt.
      database.execSQL("CREATE TABLE pagemarks( " + PagemarkColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PagemarkColumn.PUBLICATION_CODE + " TEXT NOT NULL, " + PagemarkColumn.PAGE_ID + " TEXT NOT NULL, " + PagemarkColumn.MARK + " INTEGER, " + PagemarkColumn.CREATED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')));");
      ProgressDao.createTable(database);
      PerformanceDao.createTable(database);
      // The column names come from NoteColumn, so the enum order is also the table's column order.
      database.execSQL("CREATE TABLE notes (" + NoteColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NoteColumn.PUBLICATION_CODE + " TEXT NOT NULL, " + NoteColumn.PAGE_ID + " TEXT NOT NULL," + NoteColumn.NOTE + " TEXT," + NoteColumn.CREATED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')));'");
      SelfEvaluationStore.createTable(database);
      PublicationStore.createTables(database);
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      new StringBuilder("onUpgrade: from v").append(oldVersion).append(" to v").append(newVersion);

      try {
         // A schema older than 15 is dropped and rebuilt. Setting oldVersion to 20 makes every
         // later step skip. For example, upgrading from 10 runs only this block.
         if(oldVersion < 15) {
            dropAllTables(db);
            this.onCreate(db);
            oldVersion = 20;
         }

         // The step from 15 to 16 needs no change to the schema.
         if(oldVersion == 15) {
            oldVersion = 16;
         }

         // Each step ends by setting oldVersion to the next number, so the blocks run one after
         // another. For example, upgrading from 16 runs the steps for 16, 17, 18 and 19.
         if(oldVersion == 16) {
            db.execSQL("ALTER TABLE performance RENAME TO performance_v16");
            db.execSQL("CREATE TABLE performance ( _id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, quiz_id TEXT NOT NULL, score INTEGER NOT NULL, max_score INTEGER NOT NULL, created INTEGER NOT NULL DEFAULT (strftime('%s','now')), is_uploaded INTEGER NOT NULL CHECK (is_uploaded IN (0, 1)) DEFAULT 0);");
            db.execSQL("CREATE TABLE publication_data_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL UNIQUE, data_version INTEGER NOT NULL);");
            // INSERT OR IGNORE together with the UNIQUE publication_code column gives each code
            // one row at data_version 1, no matter how many tables it appears in.
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT code, 1 FROM publications");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM pagemarks");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM progress");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM performance");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM performance_v16");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM notes");
            db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM self_evaluation");
            ContentValues values = new ContentValues();
            values.put("code", "elt");
            values.put("title", BearApplication.getInstance().getResources().getString(R.string.app_name));
            values.put("download_status", Integer.valueOf(3));
            // SQLiteDatabase.insert returns -1 instead of throwing, so an insert that fails here
            // does not trigger the drop and rebuild.
            db.insert("publications", null, values);
            ContentValues versionValues = new ContentValues();
            versionValues.put("publication_code", "elt");
            versionValues.put("data_version", Integer.valueOf(1));
            // An elt row already added by the selects above keeps its version.
            db.insertWithOnConflict("publication_data_version", null, versionValues, SQLiteDatabase.CONFLICT_IGNORE);
            oldVersion = 17;
         }

         if(oldVersion == 17) {
            db.execSQL("ALTER TABLE progress RENAME TO progress_v17");
            // The new UNIQUE pairs mean that old rows sharing a publication_code with a page_id,
            // or with a task_id, make the copy below throw. That sends the whole database to the
            // drop and rebuild.
            db.execSQL("CREATE TABLE progress ( _id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, chapter_id TEXT NOT NULL, page_id TEXT NULL, task_id TEXT NULL, is_completed INTEGER NOT NULL CHECK (is_completed IN (0, 1)) DEFAULT 1, is_uploaded INTEGER NOT NULL CHECK (is_uploaded IN (0, 1)) DEFAULT 0, created INTEGER NOT NULL DEFAULT (strftime('%s','now')), UNIQUE(publication_code, page_id), UNIQUE(publication_code, task_id));");
            db.execSQL("INSERT INTO progress (_id, publication_code, chapter_id, page_id, task_id, is_completed, is_uploaded, created) SELECT _id, publication_code, chapter_id, page_id, task_id, is_completed, is_uploaded, created FROM progress_v17;");
            db.execSQL("DROP TABLE progress_v17");
            oldVersion = 18;
         }

         if(oldVersion == 18) {
            db.execSQL("ALTER TABLE publications RENAME TO publications_v18");
            db.execSQL("CREATE TABLE publications ( _id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL UNIQUE, title TEXT NOT NULL, subtitle TEXT NULL, description TEXT NULL, version INTEGER NULL, server_version INTEGER NULL, download_id INTEGER NULL, download_status INTEGER NULL, progress_metric INTEGER NULL, performance_metric INTEGER NULL,purchase_id TEXT NULL,price TEXT NULL,purchase_status INTEGER NOT NULL);");
            // Rows copied from the old table get NULL purchase_id and price, and purchase_status
            // 10, which fills the new NOT NULL column.
            db.execSQL("INSERT INTO publications (_id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, purchase_id, price, purchase_status) SELECT _id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, NULL, NULL, 10 FROM publications_v18;");
            db.execSQL("DROP TABLE publications_v18");
            oldVersion = 19;
         }

         if(oldVersion == 19) {
            // This is the last step, so oldVersion is not moved on.
            db.execSQL("ALTER TABLE publications ADD COLUMN long_description TEXT NULL;");
         }
      } catch (SQLException e) {
         new StringBuilder("(oldVersion was ").append(oldVersion).append(")");
         // Any failed step lands here, and every table, including copies left by a half-done step,
         // is dropped and created again.
         dropAllTables(db);
         this.onCreate(db);
      }

   }
}
