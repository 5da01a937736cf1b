/*
 * Runs one update on an AsyncTask worker thread through the gateway.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.os.AsyncTask;

public final class UpdateTask extends AsyncTask {
   final DatabaseGateway gateway;
   final String table;
   final ContentValues values;
   final String whereClause;
   final String[] whereArgs;

   public UpdateTask(DatabaseGateway gateway, String table, ContentValues values, String whereClause, String[] whereArgs) {
      this.gateway = gateway;
      this.table = table;
      this.values = values;
      this.whereClause = whereClause;
      this.whereArgs = whereArgs;
   }

   @Override
   protected final Object doInBackground(Object[] objects) {
      // Because it goes through gateway.update, the loaders registered with that gateway are
      // notified after the rows change. The count of changed rows is thrown away.
      this.gateway.update(this.table, this.values, this.whereClause, this.whereArgs);
      return null;
   }
}
