package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Chunk;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageVisitor;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.PagemarkDao;

/**
 * Lists the current chapter's chunks and its notes, each under a subheading, and reports
 * selections to the host's ChapterListener.
 */
public final class ExpandedChapterFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks, PageVisitor {
    /**
     * The current Chapter being displayed
     */
    private Chapter chapter;

    /**
     * Holds the last page state when the Activity was paused, or launched with
     * a position already specified from freemarking.
     */
    private Page state;

    /**
     * The adapter used for the ListView
     */
    private com.commonsware.cwac.merge.MergeAdapter sectionAdapter;

    /**
     * Bullet adapter for chunks
     */
    private ChunkAdapter chunkAdapter;

    /**
     * Bullet adapter for notes
     */
    private SimpleCursorAdapter notesAdapter;

    /**
     * A ChapterListener instance provided by onAttach from a hosting Activity.
     * This is never null.
     */
    ChapterListener listener;

    /**
     * No-op ChapterListener instance used as the default callback any time this
     * Fragment gets stripped from its container.
     */
    private static ChapterListener NO_OP_LISTENER = new NoOpChapterListener();

    public ExpandedChapterFragment() {
        super();

        // Initialise listener. setChapter may be invoked before any attach()
        // callback gets triggered, so listener must refer to a default instance
        // on creation
        listener = NO_OP_LISTENER;
    }

    /**
     * Calls Manifest.open on each use. Needs an attached PublicationActivity, otherwise
     * getActivity() is null or the cast fails.
     */
    final Manifest getSettings() {
        return Manifest
                .open(((PublicationActivity) getActivity()).getAssetSource());
    }

    /**
     * Show an alternate chapter.
     *
     * @param newChapter
     *            the chapter to view
     */
    public final void setChapter(Chapter newChapter) {
        // Do nothing when the adapters haven't been set up, or when the same
        // chapter was requested/invoked
        if (newChapter == chapter || chunkAdapter == null
                || notesAdapter == null)
            return;

        // Swap out chapters and re-populate adapter
        chapter = newChapter;
        chunkAdapter.clear();
        for (Chunk thisSection : (List<Chunk>) chapter.chunks) {
            chunkAdapter.add(thisSection);
        }

        // Rewrap the cursor
        Cursor core = notesAdapter.getCursor();
        // Only one wrapper level is removed, so the new filter wraps the raw notes cursor instead
        // of stacking on the old filter.
        if (core instanceof CursorWrapper) {
            core = ((CursorWrapper) notesAdapter.getCursor()).getWrappedCursor();
        }
        // A null cursor means notes haven't loaded yet. onLoadFinished filters them for the
        // current chapter when they arrive.
        if (core != null) {
            notesAdapter.swapCursor(new PageFilteredCursor(getSettings(), chapter, core));
        }
    }

    /**
     * Used by the controlling activity after initialisation. When invoked after
     * the LoaderManager has finished loading the initial Chapter, the position is
     * piped in immediately. Otherwise, it is cached and will be applied when
     * the Loader reports back.
     */
    @Override
    public final void onPage(Page state) {
        // Cache the page as the last known state
        this.state = state;

        // Publish the page to the chunk adapter
        if (chunkAdapter != null) {
            // Only a change of chunk redraws rows, so the current-chunk layout moves to the new
            // chunk.
            Chunk chunk = this.state.chunk;
            if (chunk != chunkAdapter.currentSection) {
                chunkAdapter.currentSection = chunk;
                getListView().invalidateViews();
            }
        }

        // Unpack chapter
        setChapter(this.state.chapter);
    }

    /**
     * Order matters: both adapters must exist before onPage(state) replays a cached page, because
     * setChapter and the chunk update do nothing while they are null.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Call through
        super.onActivityCreated(savedInstanceState);

        // Create the adapter
        chunkAdapter = new ChunkAdapter((PublicationActivity) getActivity());
        // Started after chunkAdapter exists, because a loader with data ready can report into
        // onLoadFinished straight away.
        getLoaderManager().initLoader(LOADER_MARKS, null, this);

        // Create the NotesAdapter
        notesAdapter = new NotesAdapter(this, getActivity(), new String[] {
                "note"
        }, new int[] {
                android.R.id.text1
        });
        // Started only after notesAdapter exists, for the same reason as the marks loader.
        getLoaderManager().initLoader(LOADER_NOTES, null, this);

        // Resume from last state if possible
        if (state != null) {
            onPage(state);
        }

        // Create a SectionedAdapter and attach subadapters
        sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent for layout params, without attaching.
        View aHeader = inflater.inflate(R.layout.expanded_chapter_subheading,
                getListView(), false);
        ((TextView) aHeader.findViewById(android.R.id.text1))
                .setText(R.string.chapter_detail_chunks);
        sectionAdapter.addView(aHeader);
        sectionAdapter.addAdapter(chunkAdapter);
        aHeader = inflater.inflate(R.layout.expanded_chapter_subheading,
                getListView(), false);
        ((TextView) aHeader.findViewById(android.R.id.text1))
                .setText(R.string.chapter_detail_notes);
        sectionAdapter.addView(aHeader);
        sectionAdapter.addAdapter(notesAdapter);

        // Assemble the superhybrid adapter and set it
        setListAdapter(sectionAdapter);
    }

    /**
     * Hosts not implementing ChapterListener keep the no-op listener, so their clicks are ignored
     * instead of failing.
     */
    @Override
    public final void onAttach(Activity activity) {
        // Call through
        super.onAttach(activity);

        // Check whether the hosting Activity implements ChapterListener and set
        // the listener
        if (activity instanceof ChapterListener) {
            listener = (ChapterListener) activity;
        }
    }

    /**
     * Any id other than LOADER_NOTES gets the pagemark query.
     */
    @Override
    public final Loader onCreateLoader(int loaderId, Bundle params) {
        switch (loaderId) {
        case LOADER_NOTES:
            return NoteStore.queryByPublication(getSettings());
        default:
            return PagemarkDao.queryByPublication(getSettings());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_expanded_chapter,
                container, false);
        return layout;
    }

    /**
     * After detach, clicks and note buttons reach the no-op listener instead of the departed
     * Activity.
     */
    @Override
    public final void onDetach() {
        // Call through
        super.onDetach();

        // Install a no-op ChapterListener
        listener = NO_OP_LISTENER;
    }

    /**
     * The position indexes the combined adapter. Items that are neither a Chunk nor a Cursor are
     * ignored, and a note row that readRow can't read opens nothing.
     */
    @Override
    public final void onListItemClick(ListView lv, View v, int sectionIndex,
            long id) {
        // Figure out what was clicked
        Object selected = getListAdapter().getItem(sectionIndex);

        if (selected instanceof Chunk) {
            // Navigate to this chunk
            Chunk selectedSection = (Chunk) selected;
            listener.onSectionSelected(selectedSection);
        } else if (selected instanceof Cursor) {
            // Navigate to the page mentioned by the Note
            Note thisNote = NoteStore.readRow(getSettings(),
                    (Cursor) selected);
            if (thisNote != null) {
                listener.onNoteOpened(thisNote);
            }
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // Both loaders deliver Cursors.
        Cursor resultSet = (Cursor) data;

        switch (loader.getId()) {
        case LOADER_MARKS:
            // Group the loaded marks by the chunk they belong to
            ChunkAdapter adapter = chunkAdapter;
            adapter.clearMarks();
            // Rewinds to before the first row so the loop covers every row, even if the cursor was
            // read before.
            resultSet.moveToPosition(-1);
            while (resultSet.moveToNext()) {
                // Rows that readMark can't resolve (null) are skipped.
                Mark mark = PagemarkDao.readMark(adapter.contentIndex, resultSet);
                if (mark != null) {
                    Chunk chunk = mark.page.chunk;
                    // Marks are grouped into one list per chunk, in cursor order.
                    if (!adapter.chunkMarks.containsKey(chunk)) {
                        adapter.chunkMarks.put(chunk, new ArrayList());
                    }
                    ((List) adapter.chunkMarks.get(chunk)).add(mark);
                }
            }
            break;
        case LOADER_NOTES:
            // Wrap the cursor with a page filter and assign to the adapter
            notesAdapter.swapCursor(new PageFilteredCursor(getSettings(),
                    chapter, resultSet));
            break;
        }

        // Since the ChunkAdapter and NotesAdapter get chained together, either
        // way we need to reset the cursor so that counts and marks get loaded
        chunkAdapter.notifyDataSetChanged();
    }

    /**
     * Marks are dropped and redrawn. swapCursor(null) makes the notes adapter let go of the old
     * cursor without closing it.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
        case LOADER_MARKS:
            chunkAdapter.clearMarks();
            chunkAdapter.notifyDataSetChanged();
            break;
        case LOADER_NOTES:
            notesAdapter.swapCursor(null);
            break;
        }
    }

    /**
     * Loader ids. onCreateLoader treats any id but LOADER_NOTES as the marks loader.
     */
    private static final int LOADER_MARKS = 0;

    private static final int LOADER_NOTES = 1;
}
