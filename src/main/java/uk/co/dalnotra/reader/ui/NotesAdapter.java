package uk.co.dalnotra.reader.ui;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;

/**
 * Simple cursor adapter for notes which wires each row's page button to the
 * listener of the enclosing fragment
 */
final class NotesAdapter extends SimpleCursorAdapter {
    /**
     * The enclosing Fragment: the chapter details or the notes list
     */
    final Fragment fragment;

    /**
     * Starts without a cursor; the fragment swaps in a PageFilteredCursor once notes load. Flags 0
     * registers no content observer, so updates arrive only through the loader.
     */
    public NotesAdapter(Fragment fragment,
            Context context, String[] from, int[] to) {
        super(context, R.layout.expanded_chapter_note_item, null, from, to,
                0);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Call through
        View result = super.getView(position, convertView, parent);

        // Locate our button
        View ivButton = result.findViewById(R.id.note_view_page_button);
        Note thisNote = NoteStore.readRow(Manifest.open(((PublicationActivity) fragment.getActivity()).getAssetSource()),
                (Cursor) getItem(position));
        // A new listener is set on every bind because a recycled row keeps the previous note's
        // listener.
        ivButton.setOnClickListener(new NoteButtonListener(this, thisNote));

        return result;
    }
}
