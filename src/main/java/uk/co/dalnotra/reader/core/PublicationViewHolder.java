/*
 * Caches one publication row's child views so getView looks them up once, plus the position last
 * bound, which BitmapLoadTask compares before setting the icon.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class PublicationViewHolder {
	public int position;

	public ImageView icon;
	public View iconOverlay;

	public TextView title;
	public TextView subtitle;
	public TextView description;

	public TextView downloadStatus;
	public Button actionButton;

	public LinearLayout progressBarHolder;
	public ProgressBar progressBar;
	
	public LinearLayout perfBarHolder;
	public ProgressBar perfBar;

}
