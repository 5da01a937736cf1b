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
	 * A shared no-op listener, so close clicks before attach or after detach have somewhere
	 * harmless to go.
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
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement ListingCloseListener leaves the no-op listener in
        // place.
        if (activity instanceof ListingCloseListener) {
            listener = (ListingCloseListener)activity;
        }
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        return PagemarkDao.queryByPublication(Manifest.open(((PublicationActivity)getActivity()).getAssetSource()));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_pagemark_listing, viewgroup, false);
        ((PageMarkRadioGroup)view.findViewById(R.id.pagemark_chooser)).setOnItemSelectListener(new MarkSelectListener(this));
        // A click listener makes the bar clickable, so taps on it stop there.
        view.findViewById(R.id.buttonbar).setOnClickListener(new ButtonBarClickListener(this));
        view.findViewById(R.id.buttonbar_close).setOnClickListener(new CloseClickListener(this));
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = DEFAULT_LISTENER;
    }

    /**
     * The same cursor can be delivered again after a filter change. The map is therefore cleared
     * and the cursor rewound before each pass, so no marks from an earlier pass remain.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor)obj;
        PageMarkAdapter pagemarkadapter = adapter;
        getActivity();
        pagemarkadapter.marksByChapter.clear();
        cursor.moveToPosition(-1);

        // Group the marks matching the current filter by chapter.
        while (cursor.moveToNext()) {
            Mark mark = PagemarkDao.readMark(pagemarkadapter.activity.getBook(), cursor);
            // A null filter shows every mark type. Rows that PagemarkDao cannot turn into a Mark
            // are skipped.
            if (mark != null && (pagemarkadapter.filter == null || pagemarkadapter.filter != null && mark.type.equals(pagemarkadapter.filter))) {
                Chapter book = mark.page.chapter;
                if (!pagemarkadapter.marksByChapter.containsKey(book)) {
                    pagemarkadapter.marksByChapter.put(book, new ArrayList());
                }
                ((List)pagemarkadapter.marksByChapter.get(book)).add(mark);
            }
        }

        // Rebuild the list in chapter order: a header per chapter followed by its marks.
        pagemarkadapter.clear();
        // The manifest's chapter list sets the display order. A chapter with no matching marks
        // gets no header, and marks whose chapter is not in that list are not shown.
        for (Iterator iterator = Collections.unmodifiableList(pagemarkadapter.activity.getBook().chapters).iterator(); iterator.hasNext();) {
            Chapter book = (Chapter)iterator.next();
            if (pagemarkadapter.marksByChapter.containsKey(book)) {
                // Marks are sorted within each chapter before being added, so rows appear under
                // their header in MarkComparator order.
                Collections.sort((List)pagemarkadapter.marksByChapter.get(book), new MarkComparator(pagemarkadapter));
                pagemarkadapter.add(new ListItem(book));
                for (Mark mark : (List<Mark>)(List)pagemarkadapter.marksByChapter.get(book)) {
                    if (mark != null && (pagemarkadapter.filter == null || pagemarkadapter.filter != null && mark.type.equals(pagemarkadapter.filter))) {
                        pagemarkadapter.add(new ListItem(mark));
                    }
                }
            }
        }
    }    

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.clear();
    }
}
