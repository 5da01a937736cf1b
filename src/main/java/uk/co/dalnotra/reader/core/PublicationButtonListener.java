package uk.co.dalnotra.reader.core;

import android.view.View;

import uk.co.dalnotra.reader.database.Publication;

/**
 * {@link View.OnClickListener} to handle action when the button
 * on a publication list item is clicked.
 */
final class PublicationButtonListener implements View.OnClickListener {
	final PublicationListAdapter adapter;
	final Publication item;

	PublicationButtonListener(final PublicationListAdapter adapter
			, final Publication item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(View view) {
		// Only the code is passed on. The listener is the context given to PublicationListAdapter.
		adapter.listener.onPublicationAction(item.code);
	}
}
