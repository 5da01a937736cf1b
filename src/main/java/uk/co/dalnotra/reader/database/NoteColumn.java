/*
 * Maps the columns of the notes table to their SQL names.
 */
package uk.co.dalnotra.reader.database;

/**
 * toString gives the column name used in SQL. Declaration order sets the SELECT column order, and
 * ordinal gives the cursor index.
 */
public enum NoteColumn {
   ID("_id"),
   PUBLICATION_CODE("publication_code"),
   PAGE_ID("page_id"),
   NOTE("note"),
   CREATED("created");

   private String columnName;

   private NoteColumn(String name) {
      this.columnName = name;
   }

   @Override
   public final String toString() {
      return this.columnName;
   }
}
