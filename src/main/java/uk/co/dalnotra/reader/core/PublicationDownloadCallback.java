package uk.co.dalnotra.reader.core;

import android.app.DownloadManager;
import android.content.Context;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.network.DownloadCallback;
import uk.co.dalnotra.reader.ui.ErrorDialogs;

/**
 * A {@link DownloadCallback} that updates the download status of a publication.
 */
final class PublicationDownloadCallback implements DownloadCallback {
	final PublicationListActivity activity;
	private final String publicationId;
	
	PublicationDownloadCallback(final PublicationListActivity act, final String code) {
		activity = act;
		publicationId = code;
	}
	
	@Override
	public final void onDownloadStarted(final long downloadId) {
		Publication item = PublicationStore.findByCode(publicationId);
		// Check to make sure that we haven't already cancelled the update while the update was
		// being requested.
		if ((item.downloadStatus == 4) || (item.downloadStatus == 8)) {
			if (item.downloadStatus == 4) {
				item.downloadStatus = 1;
			} else {
				item.downloadStatus = 6;
			}
			item.downloadId = downloadId;
			PublicationStore.update(item);
		} else {
			DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			mgr.remove(downloadId);
		}
	}

	@Override
	public final void onDownloadFailed(final String message) {
		Publication item = PublicationStore.findByCode(publicationId);
		// Check to make sure that we haven't already cancelled the update while the update was
		// being requested.
		if (item.downloadStatus == 4) {
			item.downloadStatus = 0;
			PublicationStore.update(item);
		} else if (item.downloadStatus == 8) {
			if (item.version < item.serverVersion) {
				item.downloadStatus = 5;
			} else {
				item.downloadStatus = 3;
			}
			PublicationStore.update(item);
		}
		
		ErrorDialogs.show(activity, activity.getString(R.string.error_title_download_url)
				, message);
	}
}
