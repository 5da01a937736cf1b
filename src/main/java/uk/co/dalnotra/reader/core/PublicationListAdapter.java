/*
 * Binds each Publication to a list row, reusing inflated rows through a PublicationViewHolder
 * stored as the view's tag. The status text, icon overlay and action button come from the
 * publication's numeric downloadStatus and purchaseStatus, and the progress and performance bars
 * appear only when their metric is not -1. Cover bitmaps are cached by publication code; on a miss
 * a BitmapLoadTask loads one in the background, fills the cache and sets it only if the holder
 * still shows the same position. Action button clicks go to the ItemActionListener.
 */
package uk.co.dalnotra.reader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.Publication;

public final class PublicationListAdapter
		extends ArrayAdapter<Publication> {
	private final LayoutInflater inflater;
	ItemActionListener listener;
	/**
	 * Keyed by publication code, which getView also uses as the image URL; entries are only ever
	 * added, by BitmapLoadTask.
	 */
	Map<String, Bitmap> bitmapCache;

	
	public PublicationListAdapter(Context context
			, List<Publication> publications) {
		// The -1 resource id is never used for inflation because getView inflates its own row
		// layout.
		super(context, -1, publications);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must implement ItemActionListener or this cast throws ClassCastException.
		listener = (ItemActionListener) context;
		bitmapCache = new HashMap<String, Bitmap>();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PublicationViewHolder holder;
		
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publication_list_item, null);
			
			holder = new PublicationViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.publication_icon);
			holder.iconOverlay = convertView
					.findViewById(R.id.publication_icon_overlay);
			holder.title = (TextView) convertView
					.findViewById(R.id.publication_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.publication_subtitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.publication_description);
			holder.downloadStatus = (TextView) convertView
					.findViewById(R.id.publication_download_status);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.publication_button);

			holder.progressBarHolder = (LinearLayout) convertView
					.findViewById(R.id.publication_progress_bar_holder);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.publication_progress_bar);

			holder.perfBarHolder = (LinearLayout) convertView
					.findViewById(R.id.publication_perf_bar_holder);
			holder.perfBar = (ProgressBar) convertView
					.findViewById(R.id.publication_perf_bar);

			convertView.setTag(holder);
		}
		else {
			holder = (PublicationViewHolder) convertView.getTag();
		}
		
		Publication pub = getItem(position);
		
		String name = pub.title;
		holder.title.setText(name);
		
		String subtitle = pub.subtitle;
		if (subtitle != null) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		}
		else {
			holder.subtitle.setVisibility(View.GONE);
		}
		
		/*
		 * Show the overlay and clear it only if it should not be
		 * shown.
		 */
		holder.iconOverlay.setVisibility(View.VISIBLE);

		// Zero means no status text, and the check after the switch then hides the status view.
		int downloadStatusMsgId = 0;

		int purchaseStatus = pub.purchaseStatus;
		int downloadStatus = pub.downloadStatus;
		
		// Purchase operations in initial state.

		switch (downloadStatus) {
		// The purchase status picks the message only while downloadStatus is 0; for example,
		// status 0 with purchase 13 shows the purchasable text, while status 2 shows the
		// downloaded text whatever the purchase status.
		case 0:
			
			// Purchase-specific status information.

			switch (purchaseStatus) {
			case 10:
				downloadStatusMsgId = R.string.pub_status_not_downloaded;
				break;
			case 13:
				downloadStatusMsgId = R.string.pub_ps_purchasable;
				break;
			case 14:
				downloadStatusMsgId = R.string.pub_ps_registering;
				break;
			case 15:
				downloadStatusMsgId = R.string.pub_ps_register_retry;
				break;
			case 16:
				downloadStatusMsgId = R.string.pub_ps_register_failed;
				break;
			case 11:
				downloadStatusMsgId = R.string.pub_ps_google_play_pending;
				break;
			case 12:
				downloadStatusMsgId = R.string.pub_ps_google_play_invalid;
				break;
			default:
				// If the ordinal number is not recognised,
				// don't display any of the purchase status information.
				break;
			}

			break;
			
		case 1:
		case 4:
			// Download from the server has started.
			downloadStatusMsgId = R.string.pub_status_download_started;
			break;
		case 2:
			// Download has completed.
			downloadStatusMsgId = R.string.pub_status_downloaded;
			break;
		// Status 3 hides both the status text and the overlay.
		case 3:
			downloadStatusMsgId = 0;
			// Don't display an overlay when the book has been extracted
			// to the file-system.
			holder.iconOverlay.setVisibility(View.GONE);
			break;
		case 5:
			downloadStatusMsgId = R.string.pub_status_installed_updatable;
			// Don't display an overlay when there is an update
			// to the book available.
			holder.iconOverlay.setVisibility(View.GONE);
			break;
		case 6:
		case 8:
			downloadStatusMsgId = R.string.pub_status_downloading_update;
			break;
		case 7:
			downloadStatusMsgId = R.string.pub_status_downloaded_update;
			break;

		default:
			// If the ordinal number is not recognised,
			// don't display download status information.
			break;
		}
		
		if (downloadStatusMsgId != 0) {
			holder.downloadStatus.setText(downloadStatusMsgId);
			holder.downloadStatus.setVisibility(View.VISIBLE);
		} else {
			holder.downloadStatus.setVisibility(View.GONE);
		}
		
		// When purchase status is 13 and nothing is downloaded, the button shows the price and
		// stays hidden while the price is null; otherwise isReadyToPurchase decides, labelled
		// update for status 5 and add for any other status.
		if ((purchaseStatus == 13) && (downloadStatus == 0)) {
			if (pub.price != null) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText(pub.price);
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}
		} else if (pub.isReadyToPurchase()) {
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(downloadStatus == 5 ? R.string.publication_list_button_label_update : R.string.publication_list_button_label_add);
		} else {
			holder.actionButton.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind because a recycled row may now show a different
		// publication.
		holder.actionButton
				.setOnClickListener(new PublicationButtonListener(this, pub));
		
		if (pub.progressMetric != -1) {
			holder.progressBarHolder.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(pub.progressMetric);
		} else {
			holder.progressBarHolder.setVisibility(View.GONE);
		}

		if (pub.performanceMetric != -1) {
			holder.perfBarHolder.setVisibility(View.VISIBLE);
			holder.perfBar.setProgress(pub.performanceMetric);
		} else {
			holder.perfBarHolder.setVisibility(View.GONE);
		}

		// Set before the load starts so BitmapLoadTask can skip a row that has since been recycled
		// for another position.
		holder.position = position;
		
		String imageUrl = pub.code;
		
		Bitmap bmp = bitmapCache.get(imageUrl);
		// Set even when null, so a recycled row drops the previous publication's cover until the
		// load finishes.
		holder.icon.setImageBitmap(bmp);
		if (bmp == null) {
			new BitmapLoadTask(this, position, imageUrl, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		return convertView;
	}

}
