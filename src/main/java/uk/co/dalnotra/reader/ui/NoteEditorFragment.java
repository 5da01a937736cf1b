/*
 * Edits a single stored note. newInstance inserts an empty note row and passes its id in the
 * arguments; onCreate reads the id and starts a loader for that row; onLoadFinished fills the text
 * field and keeps the cursor. onPause hides the keyboard. It then deletes the note if the fragment
 * is being removed with blank text, and otherwise writes the trimmed text back. A non-null cursor
 * means the row was loaded; once deleteNote clears it, later pauses neither save nor delete. The
 * listener is the attached activity when it implements NoteEditorListener, and the shared default
 * otherwise or after detach.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.ReaderActivity;
import uk.co.dalnotra.reader.database.NoteColumn;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.UpdateTask;

public final class NoteEditorFragment extends Fragment
  implements LoaderManager.LoaderCallbacks
{
  /**
   * Shared by all instances, so the listener field has a value before attach and after detach.
   */
  private static NoteEditorListener defaultListener = new DefaultNoteEditorListener();
  NoteEditorListener listener = defaultListener;
  public long noteId;
  private Cursor cursor;
  private EditText editText;
  /**
   * The text as first loaded. It is carried through saved state, so a reload after the fragment is
   * recreated does not replace it.
   */
  private String originalContent;

  public static NoteEditorFragment newInstance(ReaderActivity activity, Page page)
  {
    ContentValues values = new ContentValues();
    values.put(NoteColumn.PUBLICATION_CODE.toString(), Manifest.open(activity.getAssetSource()).publicationCode);
    values.put(NoteColumn.PAGE_ID.toString(), page.id);
    values.put(NoteColumn.NOTE.toString(), "");
    NoteEditorFragment fragment = new NoteEditorFragment();
    // The row exists before any editing, so the loader started in onCreate always has an id to
    // query, even for a brand-new note.
    long noteId = NoteStore.insert(values);
    Bundle args = new Bundle();
    args.putLong("note_id", noteId);
    fragment.setArguments(args);
    return fragment;
  }

  final void deleteNote()
  {
    // The row is deleted only when a loaded cursor is held. Closing and nulling the cursor first
    // also stops the next onPause from writing this note again.
    if (this.cursor != null)
    {
      this.cursor.close();
      this.cursor = null;
      String selection = String.format("%s = ?", new Object[] { NoteColumn.ID.toString() });
      String[] selectionArgs = { String.valueOf(this.noteId) };
      NoteStore.getGateway().delete("notes", selection, selectionArgs);
    }
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    if ((activity instanceof NoteEditorListener))
      this.listener = ((NoteEditorListener)activity);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The key must match the one written in newInstance; a fragment created without those
    // arguments gets no Bundle here.
    this.noteId = getArguments().getLong("note_id");
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args)
  {
    // Selects the row whose id column equals this note's id, passed as a bound argument rather
    // than inserted into the SQL.
    return NoteStore.queryNotes(String.format("%s = ?", new Object[] { NoteColumn.ID.toString() }), new String[] { String.valueOf(this.noteId) });
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_note_editor, container, false);
    this.editText = ((EditText)view.findViewById(R.id.note_editor_text));
    if (savedInstanceState != null)
      this.originalContent = savedInstanceState.getString("origContent");
    view.findViewById(R.id.note_editor_btn_done).setOnClickListener(new NoteDoneClickListener(this));
    view.findViewById(R.id.note_editor_btn_delete).setOnClickListener(new NoteDeleteClickListener(this));
    view.findViewById(R.id.buttonbar).setOnClickListener(new ButtonBarClickListener(this));
    return view;
  }

  @Override
  public final void onDetach()
  {
    super.onDetach();
    this.listener = defaultListener;
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data)
  {
    String text = "";
    // The cursor stays open and is held, because onPause and deleteNote both use its presence to
    // decide whether there is a note to act on.
    this.cursor = ((Cursor)data);
    if ((this.cursor != null) && (this.cursor.getCount() > 0))
    {
      this.cursor.moveToFirst();
      // The column index is the enum ordinal, so the query's columns must come in NoteColumn
      // order. A null note reads as an empty string.
      if (!this.cursor.isNull(NoteColumn.NOTE.ordinal()))
        text = this.cursor.getString(NoteColumn.NOTE.ordinal());
      // Keeps the current cursor position and selection state, so a reload does not move the
      // caret.
      this.editText.setTextKeepState(text);
      if (this.originalContent == null)
        this.originalContent = text;
      // Only an empty (new) note opens the keyboard.
      if (text.length() == 0)
        ((InputMethodManager)this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public final void onLoaderReset(Loader loader)
  {
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    ((InputMethodManager)this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    if (this.cursor != null)
    {
      // Trimmed first, so a note that is only whitespace counts as empty and is saved without its
      // surrounding spaces.
      String text = this.editText.getText().toString().trim();
      // an empty note that is being closed is discarded instead of saved
      if ((isRemoving()) && (text.length() == 0))
      {
        deleteNote();
      }
      else
      {
        ContentValues values = new ContentValues();
        values.put(NoteColumn.NOTE.toString(), text);
        String selection = String.format("%s = ?", new Object[] { NoteColumn.ID.toString() });
        String[] selectionArgs = { String.valueOf(this.noteId) };
        // Runs on every pause that is not a blank removal, so the note is saved when the app goes
        // to the background, not only when it is closed.
        new UpdateTask(NoteStore.getGateway(), "notes", values, selection, selectionArgs).execute();
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    // Stores the first-loaded text for onCreateView to restore.
    outState.putString("origContent", this.originalContent);
  }
}
