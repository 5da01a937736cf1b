/*
 * View lookups cached in a row view's tag, so a recycled row is rebound without repeated
 * findViewById.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemHolder {
	ItemHolder() {}

	TextView title;
	LinearLayout progressMarkers;
	View goButton;
}
