/*
 * Deletes rows on an AsyncTask worker thread and then notifies the loaders registered with the
 * owning gateway.
 */
package uk.co.dalnotra.reader.database;

import android.os.AsyncTask;

final class DeleteTask extends AsyncTask {
   final DatabaseGateway gateway;
   final String table;
   final String whereClause;
   final String[] whereArgs;

   DeleteTask(DatabaseGateway gateway, String table, String whereClause, String[] whereArgs) {
      this.gateway = gateway;
      this.table = table;
      this.whereClause = whereClause;
      this.whereArgs = whereArgs;
   }

   @Override
   protected final Object doInBackground(Object[] objects) {
      InfoDatabaseHelper.getInstance().getWritableDatabase().delete(this.table, this.whereClause, this.whereArgs);
      // The number of deleted rows is thrown away, and loaders are notified even when nothing
      // matched.
      this.gateway.notifier.notifyChanged();
      return null;
   }
}
