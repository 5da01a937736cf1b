/*
 * Builds a PIN prompt: a numeric field whose digits are masked, with OK wired to
 * PinConfirmListener and Cancel simply closing the dialog.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import uk.co.dalnotra.elt.R;

public final class PinDialogFragment extends DialogFragment
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Activity activity = getActivity();

        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The number input type alone does not hide digits; the transformation method masks them
        // on screen.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle("PIN");
        alertBuilder.setView(input);
        // The listener keeps this fragment and the field, so it can read the text and reach the
        // activity when OK is pressed.
        alertBuilder.setPositiveButton(R.string.dialog_ok, new PinConfirmListener(this, input));
        alertBuilder.setNegativeButton(R.string.dialog_cancel, null);
        return alertBuilder.create();
    }
}
