/*
 * Forwards a click on a chapter row's expand button to the activity's onChapterExpand callback,
 * passing that row's chapter through the adapter's callbacks.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class ChapterExpandClickListener implements View.OnClickListener {
	final ContentsListAdapter adapter;
	final ChapterRow item;

    ChapterExpandClickListener(ContentsListAdapter adapter, ChapterRow item) {
		this.adapter = adapter;
		this.item = item;
    }

	@Override public void onClick(View v) {
		adapter.callbacks.onChapterExpand(item.chapter);
	}
}
