/*
 * View holder for the selected row's larger layout. It adds progress and performance bars, the
 * count holders and the expand button.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class CurrentItemHolder extends ItemHolder {
	ProgressBar progressBar;
	ProgressBar perfBar;
	LinearLayout notesCountHolder;
	LinearLayout marksCountHolder;
	View expandChapterButton;
}
