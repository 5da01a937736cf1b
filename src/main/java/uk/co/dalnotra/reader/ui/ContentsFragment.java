/*
 * Shows a publication's chapters as a list with one ChapterRow per manifest chapter, below an
 * optional header row that cannot be selected. Loader results are tallied into those rows by
 * chapter code, or by quiz id for performance, and the adapter is then told its data is stale.
 * onPage tracks the reader's current page and moves the adapter's selection to that page's
 * chapter. Row clicks report the chapter to the attached ContentsListener, and a no-op listener
 * stands in whenever no activity listener is attached.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.PageVisitor;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.PagemarkDao;
import uk.co.dalnotra.reader.database.PerformanceDao;
import uk.co.dalnotra.reader.database.PerformanceRecord;
import uk.co.dalnotra.reader.database.ProgressDao;
import uk.co.dalnotra.reader.database.ProgressRecord;

/**
 * Table of contents list. Four loaders (0 notes, 1 blobs, 2 progress, 3 performance) refill
 * per-chapter fields in ChapterRow, then redraw the adapter.
 */
public final class ContentsFragment extends ListFragment 
	implements LoaderManager.LoaderCallbacks, PageVisitor {
    /**
     * A shared listener that does nothing, so calls on listener need no null check before attach
     * or after detach.
     */
    private static ContentsListener NO_OP_LISTENER = new NoOpContentsListener();
    public boolean systemUiVisible;

    private ContentsListener listener = NO_OP_LISTENER;

    /**
     * The last page reported through onPage. It is kept so that onActivityCreated can replay it
     * once the adapter exists.
     */
    private Page currentPage = null;
    /**
     * Inflated in onCreateView and added as a list header in onActivityCreated. This shifts every
     * list position by one.
     */
    private View headerView;

    /**
     * The adapter holds this same list, so the loaders' edits to rows show up after a notify,
     * without building a new adapter.
     */
    private List chapters = new ArrayList();
    
    /**
     * Opens the manifest from the host activity's asset source on every call. The activity must be
     * a PublicationActivity, or the cast throws ClassCastException.
     */
    private Manifest getManifest() {
    	return Manifest.open(((PublicationActivity) getActivity()).getAssetSource());
    }
    
    /**
     * Collapses every row, then sets the flag only on the row whose chapter code matches
     * selection. For example, expanding B while A is open gives A false and B true, and a null
     * selection leaves every row collapsed.
     */
    public void setExpandedChapter(Chapter selection, boolean expanded) {
	for (Object item : chapters)  {
		ChapterRow row = (ChapterRow) item;
		row.expanded = false;

		if (selection != null && row.chapter.code.equals(selection.code))
			row.expanded = expanded;
	}
	
	((ContentsListAdapter) getListAdapter()).notifyDataSetChanged();
    }


    /**
     * The page is stored even before a view exists. The check below compares object identity, so a
     * new Page object for the same page still counts as a change and triggers a redraw.
     */
    @Override public void onPage(Page page) {
    	currentPage = page;
    	if (getView() != null) {
    		ContentsListAdapter adapter = ((ContentsListAdapter) getListAdapter());
    		if (adapter != null) {
    			boolean invalidate = false;

    			if (currentPage != adapter.currentPage)
    			{
    				adapter.currentPage = currentPage;
    				invalidate = true;
    			}

    			if (invalidate)
    				getListView().invalidateViews();

    			// The chapter ordinal serves as the adapter position because rows are built in
    			// manifest order, so ordinal 3 selects the fourth row.
    			if (adapter.setSelectedPosition(currentPage.chapter.ordinal))
    				getListView().invalidateViews();
    		}
    	}
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (headerView != null) {
        	View titleView = headerView.findViewById(R.id.contents_title);
        	// The listener gets the title only if the header has a TextView with that id.
        	if (titleView instanceof TextView)
        		listener.onTitleBound((TextView) titleView);

        	// The header is added before setListAdapter, which is the order older ListView
        	// releases require. Passing false makes it unselectable.
        	getListView().addHeaderView(headerView, null, false);
        }
        // Rows are created in chapter order, so list position matches the chapter ordinal the
        // adapter compares against. A recreated view starts the rows again.
        chapters.clear();
        for (Chapter chapter : (List<Chapter>) Collections.unmodifiableList(getManifest().chapters))
        {
        	ChapterRow row = new ChapterRow(this);        
        	row.chapter = chapter;
        	chapters.add(row);
        }

        // A fresh adapter is made for each new view. Its constructor throws unless the activity
        // implements ContentsCallbacks.
        setListAdapter(new ContentsListAdapter(getActivity(), chapters));

        // initLoader reuses a loader that already exists under an id and redelivers its last
        // cursor, so the rows rebuilt above get refilled.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(3, null, this);

        // Replays a page that was reported before the view existed, now that an adapter can take
        // it.
        if (currentPage != null)
        	onPage(currentPage);
        
        getView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement ContentsListener keeps the no-op listener.
        if (activity instanceof ContentsListener) {
            listener = (ContentsListener) activity;
        }
    }

    /**
     * Any id other than 0, 1 or 2 falls through to the performance query, so id 3 and unexpected
     * ids are treated alike.
     */
    @Override public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Loader result = null;

        switch (loaderId) {
        case 0: result = NoteStore.queryByPublication(getManifest());         break;
        case 1: result = PagemarkDao.queryByPublication(getManifest());       break;
        case 2: result = ProgressDao.queryByPublication(getManifest());       break;
        default: result = PerformanceDao.queryByPublication(getManifest());   break;
        }

        return result;
    }

    @Override public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the header's root layout attributes are not applied here.
        headerView = inflater.inflate(R.layout.contents_fragment_header, null);
        return inflater.inflate(R.layout.fragment_contents, container, false);
    }

    @Override public void onDetach() {
        super.onDetach();

        // Reset so that no callbacks reach a detached activity.
        listener = NO_OP_LISTENER;
    }

    /**
     * Positions count the header. With a header, position 0 is ignored and position 1 maps to
     * chapter index 0.
     */
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        if (l.getHeaderViewsCount() > 0) {
            if (position == 0) {
                return;
            }

            // skip the header row if the list has a header 
            position -= 1;
        }

        // If the manifest cannot resolve the index, the PageNotFoundException is ignored, and
        // nothing is reported or selected.
        try {
            Chapter selection = getManifest().getChapterByIndex(position);
            // The listener is told before the adapter's selection moves.
            listener.onChapterChanged(selection);

            Chapter chapter = getManifest().getChapterByIndex(position);
            ((ContentsListAdapter) getListAdapter()).setSelectedPosition(chapter.ordinal);
            ((ContentsListAdapter) getListAdapter()).notifyDataSetChanged();
        } catch (PageNotFoundException e) {
        }
    }

    /**
     * Each case first zeroes or clears its field on every row, so that a requery replaces earlier
     * results instead of adding to them. Each record is then matched by a scan over all rows.
     */
    @Override public void onLoadFinished(Loader loader, Object object) {
        Cursor c = (Cursor) object;
        switch (loader.getId()) {
        case 0 : 
            // notes
            {
                for (ChapterRow row : (List<ChapterRow>) chapters)
                    row.noteCount = 0;
                // Rewinding to -1 lets the loop start from the first row even if the cursor was
                // read before.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    Note note = NoteStore.readRow(getManifest(), c);
                    // Rows that cannot be read as a note give null and are skipped. For example,
                    // three notes in chapter A and one in B give noteCount values of 3 and 1.
                    if (note != null)
                        for (ChapterRow row : (List<ChapterRow>) chapters)
                        	if (row.chapter.code.equals(note.page.chapter.code))
                                row.noteCount++;
                }
                ((ContentsListAdapter) getListAdapter()).notifyDataSetInvalidated();
            }
            break;
        case 1 : 
            // page marks
            {
                for (ChapterRow row : (List<ChapterRow>) chapters)
                    row.markCount = 0;
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    // Marks are tallied the same way as notes, using each mark page's chapter
                    // code.
                    Mark mark = PagemarkDao.readMark(getManifest(), c);
                    if (mark != null)
                        for (ChapterRow row : (List<ChapterRow>) chapters)
                            if (row.chapter.code.equals(mark.page.chapter.code))
                                row.markCount++;
                }
                ((ContentsListAdapter) getListAdapter()).notifyDataSetInvalidated();
            }
            break;
        case 2 : 
            // progression
            {
                for (ChapterRow row : (List<ChapterRow>) chapters)
                    row.progress.clear();
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    // Records are matched on their own chapter, not their page. The adapter's
                    // progress bar uses the list size, so two records for one page count as two.
                    ProgressRecord progress = ProgressDao.readRecord(getManifest(), c);
                    if (progress != null)
                        for (ChapterRow row : (List<ChapterRow>) chapters)
                            if (row.chapter.code.equals(progress.chapter.code))
                                row.progress.add(progress);
                }
                ((ContentsListAdapter) getListAdapter()).notifyDataSetInvalidated();
            }
            break;
        case 3 : 
            // performance
            {
                for (ChapterRow row : (List<ChapterRow>) chapters)
                    row.scores.clear();
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    // Performance records match chapters by quiz id, not chapter code. One record
                    // can join several chapters that share a quiz.
                    PerformanceRecord record = PerformanceDao.readRecord(c);
                    if (record != null)
                        for (ChapterRow row : (List<ChapterRow>) chapters)
                            if (record.quizId.equals(row.chapter.quizId))
                                row.scores.add(record);
                }
                ((ContentsListAdapter) getListAdapter()).notifyDataSetInvalidated();
            }
            break;
	    }
    }

    /**
     * Nothing is released here: rows keep their last values, and the cursor is not stored.
     */
    @Override public void onLoaderReset(Loader loader) {
    }
}
