package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Chunk;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.database.PerformanceRecord;
import uk.co.dalnotra.reader.database.ProgressRecord;

/**
 * Lists one ChapterRow per chapter. The selected row gets a larger layout with progress,
 * performance, note and mark counts. The row holding the current page gets a "current" variant of
 * its layout.
 */
public final class ContentsListAdapter extends ArrayAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private int selectedPosition = 0;
	ContentsCallbacks callbacks;
	Page currentPage = null;

	/**
	 * The context must implement ContentsCallbacks, or construction fails with
	 * IllegalStateException. Resource id -1 is passed because getView inflates every row itself.
	 */
	public ContentsListAdapter(Context context, List chapters) {
		super(context, -1, chapters);
		this.context = context;
		inflater = 
			(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!(context instanceof ContentsCallbacks))
			throw new IllegalStateException("Activity must implement fragment's callbacks.");

		callbacks = (ContentsCallbacks) context;
	}

	/**
	 * Sets the selected position; returns true if it changed
	 */
    public boolean setSelectedPosition(int position)
    {
        if (position != selectedPosition)
        {
            selectedPosition = position;
        	return true;
        }
        return false;
    }

	
	@Override public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Type 1 is the row holding the current page and type 0 is every other row. This stays in step
	 * with getViewTypeCount returning 2.
	 */
	@Override public int getItemViewType(int position) {
		return (currentPage != null && position == currentPage.chapter.ordinal)
				? 1 : 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemHolder holder = null;
		boolean currentPageIsHere = 
			(currentPage != null && currentPage.chapter.ordinal == position);

		boolean selected = 
			(selectedPosition == position);

		if (convertView != null) {
			Object tag = convertView.getTag();
			// if the current item is the selected item, it will have a populated holder
			if (tag instanceof CurrentItemHolder == selected) {
				view = convertView;
				holder = (ItemHolder) tag;
			}
		}

		if (holder == null) {
			view = null;
			// if the is the item that's been selected, make a new view with the holder for
			// the additional progress bars
			if (selected) {
				CurrentItemHolder currentItemHolder;

				view = inflater.inflate(
						(currentPageIsHere) ? 
							R.layout.contents_list_item_current_and_selected :
							R.layout.contents_list_item_selected, 
						parent, false);

				holder = currentItemHolder = new CurrentItemHolder();
				currentItemHolder.progressBar = (ProgressBar) 
					view.findViewById(R.id.contents_progress_bar);
				currentItemHolder.perfBar = (ProgressBar) 
					view.findViewById(R.id.contents_perf_bar);
				currentItemHolder.notesCountHolder = (LinearLayout)
					view.findViewById(R.id.contents_notes_count_holder);
				currentItemHolder.marksCountHolder = (LinearLayout)
					view.findViewById(R.id.contents_marks_count_holder);
				currentItemHolder.expandChapterButton =
					view.findViewById(R.id.contents_list_expand_chapter);
			}
			else {
				holder = new ItemHolder();
				view = inflater.inflate(
						(currentPageIsHere) ? R.layout.contents_list_item_current : 
							R.layout.contents_list_item, parent, false);
			}			

			holder.title = (TextView) view.findViewById(android.R.id.text1);
			holder.progressMarkers = (LinearLayout) view.findViewById(R.id.progress_markers);
			holder.goButton = view.findViewById(R.id.contents_list_go);
			view.setTag(holder);
		
			// Markers are made visible at inflate time only when the manifest's progressGranularity is
			// 1. Otherwise the layout's own visibility stands.
			if (callbacks.getManifest().progressGranularity == 1 && holder.progressMarkers != null)
				holder.progressMarkers.setVisibility(View.VISIBLE);
		}

		ChapterRow row = (ChapterRow) getItem(position);
		holder.title.setText(row.chapter.title);
		if (holder.goButton != null)
			holder.goButton.setOnClickListener(new ChapterGoClickListener(this, row));

		if (selected) {
			CurrentItemHolder itemHolder = (CurrentItemHolder) holder;

			ImageView expandButtonImage = (ImageView) view.findViewById(
					R.id.contents_list_expand_chapter);

			// On the "large-port" layout the expand button is hidden. Elsewhere its icon shows
			// collapse while the chapter is expanded.
			if (context.getResources().getString(R.string.layout_type).equals("large-port"))
				expandButtonImage.setVisibility(View.INVISIBLE);
			else 
			{
			    if (row.expanded)
			    	expandButtonImage.setImageResource(R.drawable.icon_collapse_dk);
			    else
			    	expandButtonImage.setImageResource(R.drawable.icon_expand_dk);
			}

			itemHolder.expandChapterButton.setOnClickListener(
					new ChapterExpandClickListener(this, row));

			try {
				Manifest manifest = callbacks.getManifest();
				String chapterCode = row.chapter.code;
				
				// The chapterIndices entry for the chapter code becomes the bar maximum, and the
				// number of progress records becomes the progress. For example, 12 with 3 records
				// gives a quarter-filled bar. A missing entry leaves the bar as inflated, and zero
				// hides it.
				Integer chapterPageCount = (Integer) manifest.chapterIndices.get(chapterCode);

				if( chapterPageCount == null )
		    	{
		    		throw new PageNotFoundException();
		    	}
				
				int countPageLength = chapterPageCount;
				
				if (countPageLength > 0) {
				    itemHolder.progressBar.setMax(countPageLength);
				    itemHolder.progressBar.setProgress(row.progress.size());
				    itemHolder.progressBar.setVisibility(View.VISIBLE);
				}
				else
				    itemHolder.progressBar.setVisibility(View.GONE);
			}
			catch (PageNotFoundException e) {
				// if it ain't there, let's not bother with the progress
			}

			// Only chapters with a quiz id show a performance bar. The newest
			// PerformanceRecord by createdTime supplies score and total. With no records the bar
			// is 0 of 1, which is empty.
			if (row.chapter.quizId != null) {
				long lastTime = -1;
				int score = 0;
				int total = 1;

				for (Object scoreObject : row.scores) {
					PerformanceRecord record = (PerformanceRecord) scoreObject;
					if (lastTime < record.createdTime) {
						lastTime = record.createdTime;
						score = record.score;
						total = record.maxScore;
					}
				}

				itemHolder.perfBar.setMax(total);
				itemHolder.perfBar.setProgress(score);
				itemHolder.perfBar.setVisibility(View.VISIBLE);
			}
			else
				itemHolder.perfBar.setVisibility(View.GONE);

			// Both counts are filled by ContentsFragment's loaders. Zero counts use INVISIBLE, so the
			// row keeps their space.
			itemHolder.notesCountHolder.setVisibility(View.INVISIBLE);
			if (row.noteCount > 0) {
				itemHolder.notesCountHolder.setVisibility(View.VISIBLE);
				TextView notesNumber = (TextView) itemHolder.notesCountHolder.findViewById(
						R.id.contents_notes_number);
				notesNumber.setText(String.valueOf(row.noteCount));
			}

			itemHolder.marksCountHolder.setVisibility(View.INVISIBLE);
			if (row.markCount > 0) {
				itemHolder.marksCountHolder.setVisibility(View.VISIBLE);
				TextView marksNumber = (TextView) itemHolder.marksCountHolder.findViewById(
						R.id.contents_marks_number);
				marksNumber.setText(String.valueOf(row.markCount));
			}

			// Markers are rebuilt on every bind, one per page across all chunks. The current
			// page wins over done, which means any progress record for that page. Duplicate
			// records still give one marker.
			LinearLayout progressMarkers = itemHolder.progressMarkers;
			progressMarkers.removeAllViews();
			for (Chunk chunk : (List<Chunk>) row.chapter.chunks)
				for (Page page : (List<Page>) chunk.pages) {
					boolean done = false;
					for (ProgressRecord progress : (List<ProgressRecord>) row.progress)
						if (progress.page != null && page.id.equals(progress.page.id))
							done = true;

					if (currentPage != null && currentPage.id.equals(page.id)) 
						progressMarkers.addView(inflater.inflate(
								R.layout.contents_list_item_progress_current, 
								progressMarkers, false));
					else if (done)
						progressMarkers.addView(inflater.inflate(
								R.layout.contents_list_item_progress_done_current, 
								progressMarkers, false));
					else
						progressMarkers.addView(inflater.inflate(
								R.layout.contents_list_item_progress_empty_current, 
								progressMarkers, false));						
			}
		}

		return view;
	}
}
