/*
 * Settings dialog where the user picks a text grade from a row of size icons. It chooses five or
 * three icons from the grade_semi_range resource and fills an ImageRadioGroup with one entry per
 * icon. It then preselects the entry whose value equals the stored grade offset.
 * FontSizeSelectListener saves every selection at once, including that preselection, so OK only
 * closes the dialog.
 */
package uk.co.dalnotra.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public final class SettingsDialogFragment extends DialogFragment {

	private ImageRadioGroup radioGroup;
	
    public SettingsDialogFragment() {
    	super();
    	
    	radioGroup = null;
    }

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		int fiveIcons[] = {
			R.drawable.icon_text_xsmall, R.drawable.icon_text_small, R.drawable.icon_text_mid, R.drawable.icon_text_large, R.drawable.icon_text_xlarge
		};
		int threeIcons[] = {
			R.drawable.icon_text_small, R.drawable.icon_text_mid, R.drawable.icon_text_large
		};
		
		int i;
		int icons[];
		int range;
		int offset;
		
		// Five sizes only when the configured range spans five grades; otherwise three.
		range = getResources().getInteger(R.integer.grade_semi_range);
		// Example: a range of 2 gives 2*2+1 = 5 grades, so five icons with offset 2. A range of 1
		// or 3 falls back to three icons with offset 1.
		if (range * 2 + 1 == 5) {
			icons = fiveIcons;
			offset = range;
		} else {
			offset = 1;
			icons = threeIcons;
		}

	    View view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
	    radioGroup = (ImageRadioGroup)view.findViewById(R.id.grade_chooser);
	    radioGroup.setOnItemSelectListener(new FontSizeSelectListener(this));
	    for (i = 0; i < icons.length; i++) {
	        radioGroup.items.add(new OffsetIntEntry(this, icons, i, offset));
	        // populateItems runs after each add, so the group is rebuilt once per icon.
	        radioGroup.populateItems();
	    }

	    int storedOffset = ReaderPrefs.getStoredGradeOffset(getActivity());
	    Integer value = Integer.valueOf(storedOffset);
	    
	    for (i = 0; i < radioGroup.items.size(); i++) {
	        // The stored offset must equal an entry's Integer value. If no entry matches, this
	        // loop selects nothing and saves nothing.
	        if (((RadioGroupAdapter)radioGroup.items.get(i)).getItem().equals(value)) {
	        	radioGroup.selectedIndex = i;
	            if (radioGroup.onItemSelectListener != null) {
	                radioGroup.onItemSelectListener.onSelected(value);
	            }
	            break;	
	        }
	    }
	    radioGroup.updateSelection();

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    Dialog dialog;
	    
	    dialog = builder.setMessage(R.string.settings).setView(view).setPositiveButton(R.string.dialog_ok, null).create();
	    return dialog;
	}
}
