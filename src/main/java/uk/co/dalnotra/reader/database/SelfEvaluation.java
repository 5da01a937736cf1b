/*
 * Holds one self_evaluation row, with the chapter resolved from the publication.
 */
package uk.co.dalnotra.reader.database;

import uk.co.dalnotra.reader.core.Chapter;

public final class SelfEvaluation {
   public long rowId;
   public String publicationCode;
   public Chapter chapter;
   public int statementNumber;
   public int rating;
   public boolean uploaded;
   /**
    * Unix time in seconds, taken from the created column's default.
    */
   public int created;

   public SelfEvaluation(long rowId, String publicationCode, Chapter chapter, int statementNumber, int rating, int uploadedFlag, int created) {
      this.rowId = rowId;
      this.publicationCode = publicationCode;
      this.chapter = chapter;
      this.statementNumber = statementNumber;
      this.rating = rating;
      // Only a stored flag of exactly 1 counts as uploaded.
      this.uploaded = uploadedFlag == 1;
      this.created = created;
   }
}
