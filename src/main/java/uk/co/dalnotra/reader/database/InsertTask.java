/*
 * Inserts one row on an AsyncTask worker thread through the gateway, which then notifies that
 * gateway's loaders.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.os.AsyncTask;

final class InsertTask extends AsyncTask {
   final DatabaseGateway gateway;
   final String table;
   final ContentValues values;

   InsertTask(DatabaseGateway gateway, String table, ContentValues values) {
      this.gateway = gateway;
      this.table = table;
      this.values = values;
   }

   @Override
   protected final Object doInBackground(Object[] objects) {
      // The row id returned by the gateway is thrown away, so callers cannot tell whether the
      // insert worked.
      this.gateway.insert(this.table, this.values);
      return null;
   }
}
