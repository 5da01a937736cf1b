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
	public final Dialog onCreateDialog(Bundle bundle) {
		int ai[] = {
			R.drawable.icon_text_xsmall, R.drawable.icon_text_small, R.drawable.icon_text_mid, R.drawable.icon_text_large, R.drawable.icon_text_xlarge
		};
		int ai2[] = {
			R.drawable.icon_text_small, R.drawable.icon_text_mid, R.drawable.icon_text_large
		};
		
		int i;
		int ai1[];
		int j;
		int k;
		
		// Five sizes only when the configured range spans five grades; otherwise three.
		j = getResources().getInteger(R.integer.grade_semi_range);
		if (j * 2 + 1 == 5) {
			ai1 = ai;
			k = j;
		} else {
			k = 1;
			ai1 = ai2;
		}

	    View view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
	    radioGroup = (ImageRadioGroup)view.findViewById(R.id.grade_chooser);
	    radioGroup.setOnItemSelectListener(new FontSizeSelectListener(this));
	    for (i = 0; i < ai1.length; i++) {
	    	OffsetIntEntry offsetintentry = new OffsetIntEntry(this, ai1, i, k);
	        radioGroup.items.add(offsetintentry);
	        radioGroup.populateItems();
	    }

	    // The stored offset is matched against each entry's value. With no match, the previous
	    // selectedIndex stays and the listener does not fire.
	    int l = ReaderPrefs.getStoredGradeOffset(getActivity());
	    ImageRadioGroup imageradiogroup = radioGroup;
	    Integer integer = Integer.valueOf(l);
	    
	    for (i = 0; i < imageradiogroup.items.size(); i++) {
	        if (((RadioGroupAdapter)imageradiogroup.items.get(i)).getItem().equals(integer)) {
	        	imageradiogroup.selectedIndex = i;
	            if (imageradiogroup.onItemSelectListener != null) {
	                // Firing here makes FontSizeSelectListener save the same offset again.
	                imageradiogroup.onItemSelectListener.onSelected(integer);
	            }
	            break;	
	        }
	    }
	    imageradiogroup.updateSelection();

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    Dialog dialog;
	    
	    // OK has no listener, because each choice is already saved when it is selected.
	    dialog = builder.setMessage(R.string.settings).setView(view).setPositiveButton(R.string.dialog_ok, null).create();
	    return dialog;
	}
}
