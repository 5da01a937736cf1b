/*
 * Wraps the shared database from InfoDatabaseHelper with writes that tell listening loaders about
 * changes, and hands out cursor loaders tied to the same listener set. Each write goes to the
 * database first and then calls notifyChanged on this instance's LoaderRegistry. Every gateway
 * object has its own registry, so a write only reaches loaders registered through the same
 * gateway. delete and insertAsync move the work onto an AsyncTask.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.util.TrackingCursorLoader;

public final class DatabaseGateway {
   /**
    * Set once in the constructor. DeleteTask reaches this field directly to send its notification.
    */
   LoaderRegistry notifier = null;

   public DatabaseGateway() {
      notifier = new LoaderRegistry();
   }

   /**
    * Reads only and sends no notification. The caller owns the returned cursor and must close it.
    */
   public static Cursor rawQuery(String query, String[] args) {
      return InfoDatabaseHelper.getInstance().getWritableDatabase().rawQuery(query, args);
   }

   public final int update(String table, ContentValues values, String whereClause, String[] args) {
      // The database is written before loaders are notified, so a loader that reloads sees the new
      // rows.
      int changed = InfoDatabaseHelper.getInstance().getWritableDatabase().update(table, values, whereClause, args);
      this.notifier.notifyChanged();
      return changed;
   }

   public final long insert(String table, ContentValues values) {
      // SQLiteDatabase.insert reports errors by returning -1, and loaders are notified even then.
      long result = InfoDatabaseHelper.getInstance().getWritableDatabase().insert(table, null, values);
      this.notifier.notifyChanged();
      return result;
   }

   final long insertWithConflict(String table, ContentValues values, int conflictCode) {
      SQLiteDatabase db = InfoDatabaseHelper.getInstance().getWritableDatabase();
      long result;
      try {
         result = db.insertWithOnConflict(table, null, values, conflictCode);
      } catch (SQLException e) {
         new StringBuilder("Error inserting ").append(values);
         result = -1L;
      }

      // The catch sets result to -1, so loaders are notified only when a row was written.
      if(result != -1L) {
         this.notifier.notifyChanged();
      }

      return result;
   }

   public final com.commonsware.cwac.loaderex.SQLiteCursorLoader queryLoader(String query, String[] selectionArgs) {
      BearApplication application = BearApplication.getInstance();
      InfoDatabaseHelper database = InfoDatabaseHelper.getInstance();
      // The loader gets this gateway's notifier, so writes made through this same instance are the
      // ones it can hear about.
      return new TrackingCursorLoader(application, this.notifier, database, query, selectionArgs);
   }

   public final void delete(String table, String selection, String[] selectionArgs) {
      new DeleteTask(this, table, selection, selectionArgs).execute();
   }

   public final void insertAsync(String table, ContentValues values) {
      new InsertTask(this, table, values).execute();
   }
}
