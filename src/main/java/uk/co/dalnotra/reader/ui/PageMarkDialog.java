/*
 * Shows a dialog of mark types for one page and keeps a set of the types already on that page,
 * reloaded through loader 0 from the pagemarks rows that match the publication code and the page
 * id. toggle reads that set to choose between deleting the page's mark of a type and inserting one
 * asynchronously, so its choice is only as current as the last finished load.
 */
package uk.co.dalnotra.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.PagemarkColumn;
import uk.co.dalnotra.reader.database.PagemarkDao;
import uk.co.dalnotra.reader.database.PagemarkType;

/**
 * Lists every mark type for the page in argument "page_id"; a click sets the type on the page,
 * or clears it when the page has it already.
 */
public final class PageMarkDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private MarkListAdapter adapter;

    private Manifest manifest() {
        return Manifest.open(((PublicationActivity) getActivity()).getAssetSource());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter is made before initLoader because onLoadFinished writes straight into
        // adapter.marks.
        adapter = new MarkListAdapter(this, getActivity());
        getLoaderManager().initLoader(0, null, this);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_add_mark)
                .setAdapter(adapter, new MarkTypeClickListener(this))
                .setNegativeButton(R.string.dialog_ok, new DismissClickListener(this))
                .create();
    }

    final void toggle(PagemarkType type) {
        String code = manifest().publicationCode;
        String pageId = getArguments().getString("page_id");
        if (adapter.marks.contains(type)) {
            // Marks are stored and matched by the enum ordinal, so reordering PagemarkType changes
            // which type existing rows stand for.
            PagemarkDao.deleteMark(code, pageId, type.ordinal());
        } else {
            ContentValues values = new ContentValues();
            values.put(PagemarkColumn.PUBLICATION_CODE.toString(), code);
            values.put(PagemarkColumn.PAGE_ID.toString(), pageId);
            values.put(PagemarkColumn.MARK.toString(), type.ordinal());
            PagemarkDao.getInstance().insertAsync("pagemarks", values);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The two ? placeholders take the publication code and the page id, in that order.
        return PagemarkDao.queryWhere(String.format("%s = ? AND %s = ?", PagemarkColumn.PUBLICATION_CODE, PagemarkColumn.PAGE_ID),
                new String[] { manifest().publicationCode, getArguments().getString("page_id") });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing first makes a type deleted since the last load drop out of the set.
        adapter.marks.clear();
        // Rewinds the cursor, since a cursor that is handed over again may already sit past its
        // rows.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Mark mark = PagemarkDao.readMark(manifest(), cursor);
            if (mark != null) {
                adapter.marks.add(mark.type);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
