package uk.co.dalnotra.reader.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import uk.co.dalnotra.reader.util.CoverIconLoader;

/**
 * An {@link AsyncTask} to load the cover bitmap for
 * a publication list item.
 */
final class BitmapLoadTask extends AsyncTask {
	final PublicationListAdapter adapter;
	private int position;
	private String imageUrl;
	private PublicationViewHolder holder;

	public BitmapLoadTask(final PublicationListAdapter adapter, final int position, final String imageUrl
			, final PublicationViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.imageUrl = imageUrl;
		this.holder = holder;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// imageUrl holds the publication code, as PublicationListAdapter passes it.
		return CoverIconLoader.loadCoverIcon(imageUrl);
	}

	@Override
	protected final void onPostExecute(Object bmp) {
		// A null result is not cached, so the next bind of that row tries again.
		if (bmp != null) {
			// The cache is filled even when the row has been rebound, so later binds find the
			// bitmap.
			adapter.bitmapCache.put(imageUrl, (Bitmap) bmp);
			// Only update the view if it still shows the same list position.
			if (holder.position == position) {
				holder.icon.setImageBitmap((Bitmap) bmp);
			}
		}
	}

}
