/*
 * Subclasses implement perform, and the final onConfirmed runs it; withAction hands a dialog to a
 * ConfirmDialogBuilder. onCreateDialog reads the arguments each time it builds the AlertDialog, so
 * they must be set before the fragment is shown.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import uk.co.dalnotra.elt.R;

/**
 * A yes/no dialog whose subclass does the action. Arguments: "title", "message" or "message-str",
 * "action" (the positive label), "icon" and "extra".
 */
public abstract class ConfirmDialogFragment extends DialogFragment {
    public static ConfirmDialogBuilder withAction(ConfirmDialogFragment dialog) {
        return new ConfirmDialogBuilder(dialog, (byte) 0);
    }

    public abstract void perform(Activity activity);

    final void onConfirmed(Activity activity) {
        perform(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("title")) {
            builder.setTitle(args.getInt("title"));
        }
        // An int resource under "message" takes precedence over the "message-str" text.
        if (args.containsKey("message")) {
            builder.setMessage(args.getInt("message"));
        } else {
            builder.setMessage(args.getString("message-str"));
        }
        if (args.containsKey("icon")) {
            builder.setIcon(args.getInt("icon"));
        }
        // Without "action" the positive label is dialog_ok; the cancel button has no listener, so
        // it only dismisses the dialog.
        int action = args.getInt("action", R.string.dialog_ok);
        return builder.setPositiveButton(action, new ConfirmClickListener(this))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
