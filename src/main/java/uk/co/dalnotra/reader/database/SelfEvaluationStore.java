/*
 * Stores and reads a chapter's self-evaluation ratings in the self_evaluation table. Each
 * publication, chapter and statement number has at most one row, enforced by a UNIQUE constraint.
 * saveRating depends on that constraint, because it writes through the gateway with
 * CONFLICT_REPLACE. getForChapter reads synchronously with a raw cursor instead of a loader, and
 * turns rows into SelfEvaluation objects by column ordinal. Uploading is handed to SyncGate.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.network.SyncGate;

public final class SelfEvaluationStore {
   /**
    * Listed in enum order, so each column's position in a query equals its SelfEvaluationColumn
    * ordinal, which readRow uses as the index.
    */
   public static final String[] columns = new String[]{SelfEvaluationColumn.ID.toString(), SelfEvaluationColumn.PUBLICATION_CODE.toString(), SelfEvaluationColumn.CHAPTER_ID.toString(), SelfEvaluationColumn.STATEMENT_NUMBER.toString(), SelfEvaluationColumn.RATING.toString(), SelfEvaluationColumn.IS_UPLOADED.toString(), SelfEvaluationColumn.CREATED.toString()};
   private static DatabaseGateway gateway;

   public static List getForChapter(Manifest publication, Chapter chapter) {
      String[] selectionArgs = new String[]{publication.publicationCode, chapter.code};
      String selection = String.format("%s = ? AND %s = ?", new Object[]{SelfEvaluationColumn.PUBLICATION_CODE.toString(), SelfEvaluationColumn.CHAPTER_ID.toString()});
      List result = new ArrayList();
      // Runs on the calling thread. The cursor is closed in the finally block even when readRow
      // throws something it does not catch.
      String query = buildSelectQuery() + " WHERE " + selection;
      getGateway();
      Cursor rows = DatabaseGateway.rawQuery(query, selectionArgs);

      try {
         while(rows.moveToNext()) {
            // readRow may return null, so the list can hold null entries.
            SelfEvaluation eval = readRow(publication, rows);
            result.add(eval);
         }
      } finally {
         rows.close();
      }

      return result;
   }

   /**
    * Returns null when a read or the chapter lookup throws one of the caught exceptions.
    */
   private static SelfEvaluation readRow(Manifest publication, Cursor row) {
      SelfEvaluation eval = null;
      try {
         long id = row.getLong(SelfEvaluationColumn.ID.ordinal());
         int created = row.getInt(SelfEvaluationColumn.CREATED.ordinal());
         String publicationCode = row.getString(SelfEvaluationColumn.PUBLICATION_CODE.ordinal());
         Chapter chapter = publication.getChapterById(row.getString(SelfEvaluationColumn.CHAPTER_ID.ordinal()));
         int statementNumber = row.getInt(SelfEvaluationColumn.STATEMENT_NUMBER.ordinal());
         int rating = row.getInt(SelfEvaluationColumn.RATING.ordinal());
         int uploaded = row.getInt(SelfEvaluationColumn.IS_UPLOADED.ordinal());
         eval = new SelfEvaluation(id, publicationCode, chapter, statementNumber, rating, uploaded, created);
      } catch (NullPointerException | IllegalStateException | PageNotFoundException e) {
      }

      return eval;
   }

   private static DatabaseGateway getGateway() {
      if(gateway == null) {
         gateway = new DatabaseGateway();
      }
      return gateway;
   }

   public static void createTable(SQLiteDatabase database) {
      // The CHECKs allow statement_number of 1 or more, rating from 1 to 5, and is_uploaded of 0
      // or 1. The UNIQUE triple is what makes a repeat rating replace the old row.
      database.execSQL("CREATE TABLE self_evaluation ( " + SelfEvaluationColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SelfEvaluationColumn.PUBLICATION_CODE + " TEXT NOT NULL, " + SelfEvaluationColumn.CHAPTER_ID + " TEXT NOT NULL, " + SelfEvaluationColumn.STATEMENT_NUMBER + " INTEGER NOT NULL CHECK (" + SelfEvaluationColumn.STATEMENT_NUMBER + " > 0), " + SelfEvaluationColumn.RATING + " INTEGER NOT NULL CHECK (" + SelfEvaluationColumn.RATING + " > 0 AND " + SelfEvaluationColumn.RATING + " < 6), " + SelfEvaluationColumn.IS_UPLOADED + " INTEGER NOT NULL CHECK (" + SelfEvaluationColumn.IS_UPLOADED + " IN (0, 1)) DEFAULT 0, " + SelfEvaluationColumn.CREATED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')),UNIQUE(" + SelfEvaluationColumn.PUBLICATION_CODE + ", " + SelfEvaluationColumn.CHAPTER_ID + ", " + SelfEvaluationColumn.STATEMENT_NUMBER + "));");
   }

   public static void syncSelfEvaluations(Manifest publication) {
      SyncGate.syncSelfEvaluations(publication);
   }

   public static void saveRating(PublicationActivity activity, Chapter chapter, int statementNumber, int rating) {
      // The publication code comes from the manifest opened from the activity's asset source, not
      // from the chapter.
      String publicationCode = Manifest.open(activity.getAssetSource()).publicationCode;
      ContentValues newEval = new ContentValues();
      newEval.put(SelfEvaluationColumn.PUBLICATION_CODE.toString(), publicationCode);
      newEval.put(SelfEvaluationColumn.CHAPTER_ID.toString(), chapter.code);
      newEval.put(SelfEvaluationColumn.STATEMENT_NUMBER.toString(), Integer.valueOf(statementNumber));
      newEval.put(SelfEvaluationColumn.RATING.toString(), Integer.valueOf(rating));
      newEval.put(SelfEvaluationColumn.IS_UPLOADED.toString(), Integer.valueOf(0));
      // Rating the same statement again deletes the earlier row and inserts a new one, with a new
      // _id, a new created time and is_uploaded 0. A rating outside 1 to 5 fails the CHECK, and
      // insertWithConflict returns -1 without throwing.
      getGateway().insertWithConflict("self_evaluation", newEval, SQLiteDatabase.CONFLICT_REPLACE);
   }

   /**
    * Builds "SELECT _id,publication_code,chapter_id,statement_number,rating,is_uploaded,created
    * FROM self_evaluation".
    */
   private static String buildSelectQuery() {
      String statement = "";
      for(String column : columns) {
         statement = statement + column + ",";
      }

      return String.format("SELECT %s FROM %s", new Object[]{statement.replaceAll(",$", ""), "self_evaluation"});
   }
}
