package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import uk.co.dalnotra.elt.R;

/**
 * Shown when the audio has ended and the next page is for reading alone.
 */
public final class ReadItYourselfDialog extends DialogFragment {
    public static ReadItYourselfDialog create() {
        return new ReadItYourselfDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.read_it_yourself)
                .setPositiveButton(R.string.dialog_ok, null).create();
    }
}
