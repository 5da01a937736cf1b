/*
 * Help page shown as an HTML blob, with a checkbox that controls whether help opens automatically.
 * onCreate sets the box from ReaderPrefs.shouldShowHelp, and each click stores the new state as
 * "show-help" in the "reader" preferences.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public class BlobHelpActivity extends BlobHtmlActivity {
	public void onAutoShowCheckBoxClicked(View view) {
		boolean isChecked = ((CheckBox)view).isChecked();
		SharedPreferences prefs = getSharedPreferences("reader", 0);
		prefs.edit().putBoolean("show-help", isChecked).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((CheckBox)findViewById(R.id.blob_help_auto_show)).setChecked(ReaderPrefs.shouldShowHelp(this));
	}
}
