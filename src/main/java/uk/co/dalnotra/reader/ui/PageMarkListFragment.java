/*
 * List fragment that shows the user's page marks grouped under their chapters, optionally filtered
 * to one mark type. Once the activity exists, it builds its adapter and starts loader 0. The
 * loader's cursor arrives in onLoadFinished, which groups marks per chapter and rebuilds the rows
 * as chapter headers, each followed by that chapter's sorted marks. Picking a type sets
 * adapter.filter and asks for the data again. A close goes to the activity if it is a
 * ListingCloseListener.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.PagemarkDao;

public final class PageMarkListFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks {
	
	/**
	 * Shared no-op listener. The constructor and onDetach both assign it, so listener is never
	 * null.
	 */
	private static ListingCloseListener DEFAULT_LISTENER = new NoOpCloseListener(); 
	
    PageMarkAdapter adapter;    
    ListingCloseListener listener;

    public PageMarkListFragment() {
    	listener = DEFAULT_LISTENER;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        adapter = new PageMarkAdapter(getActivity());
        setListAdapter(adapter);
        // The adapter must exist before the loader starts, because onLoadFinished writes into it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ListingCloseListener) {
            listener = (ListingCloseListener)activity;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle bundle) {
        // The activity must be a PublicationActivity, or the cast throws.
        return PagemarkDao.queryByPublication(Manifest.open(((PublicationActivity)getActivity()).getAssetSource()));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_pagemark_listing, container, false);
        ((PageMarkRadioGroup)view.findViewById(R.id.pagemark_chooser)).setOnItemSelectListener(new MarkSelectListener(this));
        view.findViewById(R.id.buttonbar).setOnClickListener(new ButtonBarClickListener(this));
        view.findViewById(R.id.buttonbar_close).setOnClickListener(new CloseClickListener(this));
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Reset so that a close click after detach does not reach the old activity.
        listener = DEFAULT_LISTENER;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        // Grouping restarts on each load, so marks from an earlier result or filter do not carry
        // over.
        adapter.marksByChapter.clear();
        // Rewind first, because a re-delivered cursor may already have been read to its end.
        cursor.moveToPosition(-1);

        // Group the marks matching the current filter by chapter.
        while (cursor.moveToNext()) {
            Mark mark = PagemarkDao.readMark(adapter.activity.getManifest(), cursor);
            // Null marks are skipped. With no filter every mark is kept; otherwise only marks
            // whose type equals the filter are kept.
            if (mark != null && (adapter.filter == null || adapter.filter != null && mark.type.equals(adapter.filter))) {
                Chapter chapter = mark.page.chapter;
                if (!adapter.marksByChapter.containsKey(chapter)) {
                    adapter.marksByChapter.put(chapter, new ArrayList());
                }
                ((List)adapter.marksByChapter.get(chapter)).add(mark);
            }
        }

        // Rebuild the list in chapter order: a header per chapter followed by its marks.
        adapter.clear();
        // Walking the manifest's chapter list, not the map, keeps publication order and leaves out
        // chapters with no matching marks. Example: for chapters A, B and C with marks only in C
        // and A, the rows are A's header, A's marks, C's header, then C's marks.
        for (Iterator iterator = Collections.unmodifiableList(adapter.activity.getManifest().chapters).iterator(); iterator.hasNext();) {
            Chapter chapter = (Chapter)iterator.next();
            if (adapter.marksByChapter.containsKey(chapter)) {
                Collections.sort((List)adapter.marksByChapter.get(chapter), new MarkComparator(adapter));
                adapter.add(new ListItem(chapter));
                for (Mark mark : (List<Mark>)(List)adapter.marksByChapter.get(chapter)) {
                    if (mark != null && (adapter.filter == null || adapter.filter != null && mark.type.equals(adapter.filter))) {
                        adapter.add(new ListItem(mark));
                    }
                }
            }
        }
    }    

    @Override
    public final void onLoaderReset(Loader loader) {
        // Only the rows are dropped; marksByChapter keeps its contents until the next load clears
        // it.
        adapter.clear();
    }
}
