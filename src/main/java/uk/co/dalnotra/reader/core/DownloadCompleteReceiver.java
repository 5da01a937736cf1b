package uk.co.dalnotra.reader.core;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that passes the id of a completed download
 * on to the publication list.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {
	final PublicationListActivity activity;

	DownloadCompleteReceiver(final PublicationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// 0 is used when the broadcast carries no download id, and it is passed on unchecked.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID
				, 0);

		activity.downloadFragment.completeDownload(downloadId);
	}
}
