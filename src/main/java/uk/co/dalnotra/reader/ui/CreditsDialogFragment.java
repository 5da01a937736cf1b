/*
 * Shows the credits as a dialog titled with the app name, whose body is a WebView rendering a
 * bundled HTML asset.
 */
package uk.co.dalnotra.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;

import uk.co.dalnotra.elt.R;

public final class CreditsDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        // The OK button has no listener, because AlertDialog dismisses itself when any of its
        // buttons is pressed.
        web.loadUrl("file:///android_asset/html/credits.html");
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.app_name)
            .setView(web)
            .setPositiveButton(R.string.dialog_ok, null)
            .create();
    }
}
