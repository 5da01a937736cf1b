/*
 * Fragment that shows a publication's pages in a ViewPager along with each page's marks and notes.
 * onCreateView builds the pager and its adapter, jumps to any page requested before the view
 * existed, and starts loader 0 for marks and loader 1 for notes. Each finished load refreshes the
 * adapter's data, then rebinds the visible pages. Page changes and link, note and mark events go
 * out through callbacks, which is the attached activity when it implements PagesCallbacks.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.PagemarkDao;

public final class PagesFragment extends Fragment
    implements LoaderManager.LoaderCallbacks {

	public static PagesCallbacks EMPTY_CALLBACKS = new NoOpPagesCallbacks();    
	
    PagesCallbacks callbacks;
    /**
     * Page asked for by showPage before the pager existed; onCreateView applies it when it builds
     * the pager.
     */
    private Page pendingPage;
    public ViewPager pager;
    PagesPagerAdapter pagerAdapter;

    final Manifest getManifest() {
        return Manifest.open(((PublicationActivity)getActivity()).getAssetSource());
    }

    public final void showPage(Page page) {
        getManifest();
        int index = page.index;
        // Pages with a negative index are ignored. Example: index 4 moves an existing pager to
        // item 4, but with no pager yet the page waits in pendingPage.
        if (index >= 0) {
            if (pager != null) {
                pager.setCurrentItem(index);
            } else {
                pendingPage = page;
            }
        }
    }

    public PagesFragment() {
    	super();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PagesCallbacks) {
            // If the activity does not implement PagesCallbacks, callbacks keeps its earlier
            // value, which is null on the first attach.
            callbacks = (PagesCallbacks)activity;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The loader id selects the query: 0 for page marks and 1 for notes. Any other id gets no
        // loader.
        switch(id) {
        case 0:
            return PagemarkDao.queryByPublication(getManifest());

        case 1:
            return NoteStore.queryByPublication(getManifest());

        default:
        	return null;
        }       
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pages, container, false);
        pager = (ViewPager)view.findViewById(R.id.pages_webview_pager);
        pager.setOnPageChangeListener(new PagesPageChangeListener(this, (byte) 0));
        // Arguments must be set before the view is created, because request_soft_layer is read
        // from them. The adapter keeps its own reference to the callbacks held at this moment.
        pagerAdapter = new PagesPagerAdapter((PublicationActivity)getActivity(), callbacks, getArguments().getBoolean("request_soft_layer"));
        pager.setAdapter(pagerAdapter);
        if (pendingPage != null) {
            showPage(pendingPage);
            // The chapter id is set here so that ratings have a chapter before any page-selection
            // event arrives.
            pagerAdapter.currentChapterId = pendingPage.chapter.code;
        }

        // Posted so the title fade for the starting item runs later on the UI thread, after the
        // pager has been set up.
        pager.post(new ShowCurrentPageRunnable(this));
        
        // Marks and notes load separately, and each result triggers its own onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // From now on, events go to the shared no-op callbacks instead of the old activity.
        callbacks = EMPTY_CALLBACKS;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        Manifest manifest;
        
        switch(loader.getId()) {
	        case 0:
	            manifest = getManifest();
	            // Rebuilt on each load and keyed by Page. Example: one mark on page 3 and two on
	            // page 7 give two entries, holding one and two marks.
	            pagerAdapter.marksByPage.clear();
	            // Rewind first, because a re-delivered cursor may already have been read to its
	            // end.
	            cursor.moveToPosition(-1);
	
	            while (cursor.moveToNext()) {
	                Mark mark = PagemarkDao.readMark(manifest, cursor);
	                if (mark != null) {
	                	Page page = mark.page;
	                	
	                    if (!pagerAdapter.marksByPage.containsKey(page)) {
	                    	pagerAdapter.marksByPage.put(page, new ArrayList());
	                    }
	                    ((List)pagerAdapter.marksByPage.get(page)).add(mark);
	                }
	            }
	            break;
	
	        case 1:
	            pagerAdapter.loadNotes(cursor);
	            break;
	            
	        default:
	        	break;
        }

        // This runs for both loaders, so visible pages show new marks or notes without waiting for
        // a page change.
        pagerAdapter.bindVisiblePages(pager);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
