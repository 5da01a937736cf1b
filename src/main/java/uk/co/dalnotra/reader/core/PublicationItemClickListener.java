package uk.co.dalnotra.reader.core;

import android.view.View;
import android.widget.AdapterView;

import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;

/**
 * {@link AdapterView.OnItemClickListener} to handle action when a list item is clicked.
 */
final class PublicationItemClickListener implements AdapterView.OnItemClickListener {
	final PublicationListActivity activity;

	PublicationItemClickListener(final PublicationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position
			, long id) {

		// The row position is turned into a code and looked up again on each click. The row opens
		// whatever PublicationStore returns for that code at click time.
		String code = PublicationListActivity.publicationCodeAt(activity, position);
		Publication pub = PublicationStore.findByCode(code);

		PublicationListActivity.openPublication(activity, pub);
	}
}
