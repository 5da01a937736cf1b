/*
 * Writes, queries and turns into objects the rows of the notes table, through one lazily created
 * DatabaseGateway. Queries are built as SELECT over every NoteColumn in enum order. readRow
 * depends on that order, because it reads each field at the column's ordinal. The loaders returned
 * here share the gateway with insert, so inserts made through this class notify them. The seeding
 * methods fill a publication with fixed notes for two publication codes and random ones for any
 * other.
 */
package uk.co.dalnotra.reader.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;

public final class NoteStore {
   private static DatabaseGateway gateway;

   /**
    * Runs on the calling thread, notifies this class's loaders, and returns the new row id or -1.
    */
   public static long insert(ContentValues values) {
      DatabaseGateway db = getGateway();
      return db.insert("notes", values);
   }

   public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryNotes(String selection, String[] selectionArgs) {
      String q;
      if(selection != null) {
         String baseQuery = buildSelectQuery();
         // selection is raw SQL with ? placeholders that are filled from selectionArgs. A null
         // selection selects every note.
         q = baseQuery + " WHERE " + selection;
      } else {
         q = buildSelectQuery();
      }

      return getGateway().queryLoader(q, selectionArgs);
   }

   public static com.commonsware.cwac.loaderex.SQLiteCursorLoader queryByPublication(Manifest publication) {
      // Produces "publication_code = ?", with the publication's code as the single argument.
      String selection = String.format("%s = ?", new Object[]{NoteColumn.PUBLICATION_CODE.toString()});
      String[] selectionArgs = new String[]{publication.publicationCode};
      return queryNotes(selection, selectionArgs);
   }

   /**
    * Created on first use and then reused, so every query and insert here shares one
    * LoaderRegistry.
    */
   public static DatabaseGateway getGateway() {
      if(gateway == null) {
         gateway = new DatabaseGateway();
      }

      return gateway;
   }

   /**
    * Returns null when the row belongs to another publication, or when reading it or finding its
    * page throws one of the caught exceptions. Callers must be ready for null.
    */
   public static Note readRow(Manifest publication, Cursor row) {
      Note note = null;
      try {
         // Column indexes are enum ordinals, which match the order buildSelectQuery lists the
         // columns in. For example, PAGE_ID is index 2.
         String publicationCode = row.getString(NoteColumn.PUBLICATION_CODE.ordinal());
         if(publicationCode.equals(publication.publicationCode)) {
            int id = row.getInt(NoteColumn.ID.ordinal());
            int created = row.getInt(NoteColumn.CREATED.ordinal());
            String noteText = row.getString(NoteColumn.NOTE.ordinal());
            Page page = publication.getPageById(row.getString(NoteColumn.PAGE_ID.ordinal()));
            note = new Note(id, publicationCode, page, noteText, created);
         }
      } catch (NullPointerException | IllegalStateException | PageNotFoundException e) {
      }

      return note;
   }

   /**
    * Builds "SELECT _id,publication_code,page_id,note,created FROM notes". The trailing comma is
    * stripped by the regex.
    */
   private static String buildSelectQuery() {
      String statement = "";
      String[] columns = new String[NoteColumn.values().length];

      for(int i = 0; i < NoteColumn.values().length; ++i) {
         columns[i] = NoteColumn.values()[i].toString();
      }

      for(String column : columns) {
         statement = statement + column + ",";
      }

      return String.format("SELECT %s FROM %s", new Object[]{statement.replaceAll(",$", ""), "notes"});
   }

   public static void seedSampleNotes(Manifest publication) {
      if(publication.publicationCode != null && publication.publicationCode.equals("sci_rg")) {
         // One ContentValues is reused. Each insert writes whatever it holds at that moment, so
         // the page id carries over until it is replaced. For example, the first two notes both go
         // to the nervous_system page.
         ContentValues values = new ContentValues();
         values.put(NoteColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
         values.put(NoteColumn.PAGE_ID.toString(), "sci_rg/humans_as_organisms/nervous_system.html");
         values.put(NoteColumn.NOTE.toString(), "Synapses - a synapse carries CHEMICAL signals between neurones");
         insert(values);
         values.put(NoteColumn.NOTE.toString(), "Reflex action - signal bypasses the brain and goes via the spinal cord so it is faster. The signal THEN goes to the brain.");
         insert(values);
         values.put(NoteColumn.PAGE_ID.toString(), "sci_rg/humans_as_organisms/eye.html");
         values.put(NoteColumn.NOTE.toString(), "REMEMBER rods and cones. Cones are colour. Rods are dim.");
         insert(values);
         values.put(NoteColumn.NOTE.toString(), "Close objects - lense is fat. Far objects - lense is thin.");
         insert(values);
         values.put(NoteColumn.NOTE.toString(), "Radials make the pupil larger. Circulars make it smaller.");
         insert(values);
         values.put(NoteColumn.PAGE_ID.toString(), "sci_rg/humans_as_organisms/hormones.html");
         values.put(NoteColumn.NOTE.toString(), "Diabetes means not having enough insulin so blood sugar is too high");
         insert(values);
         values.put(NoteColumn.NOTE.toString(), "I need to practice labelling endocrine organs");
         insert(values);
         values.put(NoteColumn.PAGE_ID.toString(), "sci_rg/humans_as_organisms/menstrual_cycle.html");
         values.put(NoteColumn.NOTE.toString(), "I don't understand what the corpus luteum is - ask teacher");
         insert(values);
         values.put(NoteColumn.NOTE.toString(), "Oestrogen thickens the lining - replaced by progesterone which maintains the lining ");
         insert(values);
      } else if(publication.publicationCode != null && publication.publicationCode.equals("mytext")) {
         ContentValues values = new ContentValues();
         values.put(NoteColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
         values.put(NoteColumn.PAGE_ID.toString(), "mytext/man_couldnt_lose/man_couldnt_lose.html");
         values.put(NoteColumn.NOTE.toString(), "Ask teacher what \'eerie\' means. Still don\'t understand.");
         insert(values);
      } else {
         // Any publication code other than the two above, including a null code, gets random
         // notes.
         seedRandomNotes(publication);
      }
   }

   private static void seedRandomNotes(Manifest publication) {
      Random rng = new Random();
      List texts = new ArrayList();
      texts.add("This is a sample note of a shortish length.");
      texts.add("I would like to find out more about this subject but who has the relevant resources?");
      texts.add("Well isn\'t this an uninteresting topic. Maybe I should give up and become a geologist instead.");
      texts.add("What should I have for tea? Burger and chips? Oooh perhaps I could get one of those yummy chocolate cakes from across the road.");
      texts.add("Gah. I\'m just not getting this at all.");
      Iterator iterator = Collections.unmodifiableList(publication.chapters).iterator();

      while(iterator.hasNext()) {
         Chapter chapter = (Chapter)iterator.next();

         // rng.nextInt(3) is drawn again each time the loop test runs, so a chapter gets 0, 1 or 2
         // notes. With count at 2, a draw of 0 to 2 never exceeds it.
         for(int count = 0; count < rng.nextInt(3); ++count) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn.PUBLICATION_CODE.toString(), publication.publicationCode);
            values.put(NoteColumn.PAGE_ID.toString(), chapter.randomPage());
            values.put(NoteColumn.NOTE.toString(), (String)texts.get(rng.nextInt(texts.size())));
            insert(values);
         }
      }

   }
}
