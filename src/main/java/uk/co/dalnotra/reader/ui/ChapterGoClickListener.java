/*
 * Forwards a click on a chapter row's go button to the activity's openChapter callback, passing
 * that row's chapter through the adapter's callbacks.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class ChapterGoClickListener implements View.OnClickListener {
	final ContentsListAdapter adapter;
	final ChapterRow item;

    ChapterGoClickListener(ContentsListAdapter adapter, ChapterRow item) {
		this.adapter = adapter;
		this.item = item;
    }

	@Override public void onClick(View v) {
		adapter.callbacks.openChapter(item.chapter);
	}
}
