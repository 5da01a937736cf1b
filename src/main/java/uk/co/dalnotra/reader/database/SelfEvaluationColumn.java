/*
 * Maps the columns of the self_evaluation table to their SQL names.
 */
package uk.co.dalnotra.reader.database;

/**
 * toString gives the column name. Declaration order matches the columns array in
 * SelfEvaluationStore, and ordinal gives the cursor index.
 */
public enum SelfEvaluationColumn {
   ID("_id"),
   PUBLICATION_CODE("publication_code"),
   CHAPTER_ID("chapter_id"),
   STATEMENT_NUMBER("statement_number"),
   RATING("rating"),
   IS_UPLOADED("is_uploaded"),
   CREATED("created");

   private String columnName;

   private SelfEvaluationColumn(String name) {
      this.columnName = name;
   }

   @Override
   public final String toString() {
      return this.columnName;
   }
}
