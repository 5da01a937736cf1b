/*
 * Shows a one-button error dialog and closes the host activity when the user acknowledges it.
 * showError packs the title and message into the fragment arguments, and onCreateDialog reads them
 * back, so the text survives the fragment being recreated.
 */
package uk.co.dalnotra.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import uk.co.dalnotra.elt.R;

public final class ErrorDialogFragment extends DialogFragment {

    public static void showError(FragmentManager fm, String title, String text) {
        DialogFragment dialog = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateDialog.
        args.putString("title", title);
        args.putString("message", text);
        dialog.setArguments(args);
        // show() commits a fragment transaction, which throws IllegalStateException once the
        // activity has saved its state; in that case the dialog is simply not shown.
        try {
            dialog.show(fm, "kodiakerrordialog");
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder("failed to show KodiakErrorDialogFragment (Activity has probably gone away):\n");
            sb.append(title).append("\n").append(text);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        return builder
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(R.string.dialog_ok, new ErrorDialogOkListener(this))
            .create();
    }
}
