package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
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
import uk.co.dalnotra.reader.database.DatabaseGateway;
import uk.co.dalnotra.reader.database.NoteColumn;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.UpdateTask;

/**
 * Editor for one note row that already exists in the database. The text is saved on every pause,
 * and a blank note is deleted when the fragment is removed.
 */
public final class NoteEditorFragment extends Fragment
  implements LoaderManager.LoaderCallbacks
{
  /**
   * Shared fallback listener used whenever the host activity does not implement
   * NoteEditorListener.
   */
  private static NoteEditorListener defaultListener = new DefaultNoteEditorListener();
  NoteEditorListener listener = defaultListener;
  public long noteId;
  private Cursor cursor;
  private EditText editText;
  private String originalContent;

  /**
   * Inserts an empty note for the page straight away, so the editor always works on a real row id
   * and never inserts later. The new id travels in the arguments under "note_id".
   */
  public static NoteEditorFragment newInstance(ReaderActivity paramReaderActivity, Page paramPage)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(uk.co.dalnotra.reader.database.NoteColumn.PUBLICATION_CODE.toString(), Manifest.open(paramReaderActivity.getAssetSource()).publicationCode);
    localContentValues.put(uk.co.dalnotra.reader.database.NoteColumn.PAGE_ID.toString(), paramPage.id);
    localContentValues.put(uk.co.dalnotra.reader.database.NoteColumn.NOTE.toString(), "");
    NoteEditorFragment localNoteEditorFragment = new NoteEditorFragment();
    long l = NoteStore.insert(localContentValues);
    Bundle localBundle = new Bundle();
    localBundle.putLong("note_id", l);
    localNoteEditorFragment.setArguments(localBundle);
    return localNoteEditorFragment;
  }

  /**
   * Acts only once the loader has delivered a cursor. Nulling the cursor here also makes later
   * onPause calls skip the update.
   */
  final void deleteNote()
  {
    if (this.cursor != null)
    {
      this.cursor.close();
      this.cursor = null;
      long l = this.noteId;
      String str = String.format("%s = ?", new Object[] { NoteColumn.ID.toString() });
      String[] arrayOfString = { String.valueOf(l) };
      NoteStore.getGateway().delete("notes", str, arrayOfString);
    }
  }

  @Override
  public final void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    // The activity becomes the listener only if it implements the interface; otherwise the shared
    // default stays.
    if ((paramActivity instanceof NoteEditorListener))
      this.listener = ((NoteEditorListener)paramActivity);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Requires arguments built by newInstance. Without "note_id" this reads 0.
    this.noteId = getArguments().getLong("note_id");
    // Loader id 0 is the only loader this fragment uses.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public final Loader onCreateLoader(int paramInt, Bundle paramBundle)
  {
    long l = this.noteId;
    return NoteStore.queryNotes(String.format("%s = ?", new Object[] { NoteColumn.ID.toString() }), new String[] { String.valueOf(l) });
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_note_editor, paramViewGroup, false);
    this.editText = ((EditText)localView.findViewById(R.id.note_editor_text));
    // Restores the text as it was when editing began, so onLoadFinished does not overwrite it
    // after recreation.
    if (paramBundle != null)
      this.originalContent = paramBundle.getString("origContent");
    localView.findViewById(R.id.note_editor_btn_done).setOnClickListener(new NoteDoneClickListener(this));
    localView.findViewById(R.id.note_editor_btn_delete).setOnClickListener(new NoteDeleteClickListener(this));
    localView.findViewById(R.id.buttonbar).setOnClickListener(new ButtonBarClickListener(this));
    return localView;
  }

  @Override
  public final void onDetach()
  {
    super.onDetach();
    // Drops the reference to the detached activity.
    this.listener = defaultListener;
  }

  @Override
  public final void onLoadFinished(Loader paramLoader, Object paramObject)
  {
    String str = "";
    this.cursor = ((Cursor)paramObject);
    // Column indexes below are NoteColumn ordinals, so the query's column order must follow the
    // enum's declaration order.
    if ((this.cursor != null) && (this.cursor.getCount() > 0))
    {
      this.cursor.moveToFirst();
      // A NULL note column is shown as an empty string.
      if (!this.cursor.isNull(NoteColumn.NOTE.ordinal()))
        str = this.cursor.getString(NoteColumn.NOTE.ordinal());
      // Keeps the cursor and selection state of the EditText.
      this.editText.setTextKeepState(str);
      // Records the first loaded text only; later reloads leave it unchanged.
      if (this.originalContent == null)
        this.originalContent = str;
      // Only an empty (new) note opens the keyboard, using SHOW_IMPLICIT.
      if (str.length() == 0)
        ((InputMethodManager)this.editText.getContext().getSystemService("input_method")).showSoftInput(this.editText, 1);
    }
  }

  @Override
  public final void onLoaderReset(Loader paramLoader)
  {
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    ((InputMethodManager)this.editText.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    if (this.cursor != null)
    {
      // Saved text is trimmed, so whitespace alone counts as empty.
      String str = this.editText.getText().toString().trim();
      // an empty note that is being closed is discarded instead of saved
      if ((isRemoving()) && (str.length() == 0))
      {
        getActivity();
        deleteNote();
      }
      else
      {
        // Any other pause saves the trimmed text to this note's row, even when it has not changed.
        getActivity();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(uk.co.dalnotra.reader.database.NoteColumn.NOTE.toString(), str);
        long l = this.noteId;
        String str1 = String.format("%s = ?", new Object[] { uk.co.dalnotra.reader.database.NoteColumn.ID.toString() });
        String[] arrayOfString = { String.valueOf(l) };
        DatabaseGateway localDatabaseGateway = NoteStore.getGateway();
        new UpdateTask(localDatabaseGateway, "notes", localContentValues, str1, arrayOfString).execute();
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle paramBundle)
  {
    paramBundle.putString("origContent", this.originalContent);
  }
}
