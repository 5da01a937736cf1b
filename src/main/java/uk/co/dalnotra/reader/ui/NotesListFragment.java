/*
 * Shows the current publication's notes in a list fed by loader 0. onActivityCreated builds the
 * adapter and starts the loader, onCreateLoader queries the notes of the publication opened from
 * the activity's asset source, and onLoadFinished and onLoaderReset swap the cursor in and out. A
 * row click turns the cursor row into a Note and hands it to the activity, which must be both a
 * NotesListListener and a PublicationActivity.
 */
package uk.co.dalnotra.reader.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteColumn;
import uk.co.dalnotra.reader.database.NoteStore;

/**
 * The publication's notes: a row opens the note in the editor, its page button goes to its page.
 */
public final class NotesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private NotesAdapter adapter;

    NotesListListener listener() {
        // The host activity is cast on every call, so an activity that is not a NotesListListener
        // fails here with a ClassCastException.
        return (NotesListListener) getActivity();
    }

    private Note noteAt(Cursor cursor) {
        return NoteStore.readRow(Manifest.open(((PublicationActivity) getActivity()).getAssetSource()), cursor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);
        view.findViewById(R.id.buttonbar_close).setOnClickListener(new NotesCloseClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before initLoader, since a finished load goes straight to
        // adapter.swapCursor; the note column fills text1 of each row.
        adapter = new NotesAdapter(this, getActivity(), new String[] { NoteColumn.NOTE.toString() }, new int[] { android.R.id.text1 });
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Note note = noteAt((Cursor) adapter.getItem(position));
        // A row that NoteStore.readRow cannot turn into a note is ignored.
        if (note != null) {
            listener().onNoteChosen(note);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return NoteStore.queryByPublication(Manifest.open(((PublicationActivity) getActivity()).getAssetSource()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
