package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.PublicationActivity;

/**
 * Plain message dialogs that leave their activity open.
 */
public final class ErrorDialogs {
    public static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.dialog_ok, null).show();
    }

    /**
     * Nothing is shown once the fragment has left its activity.
     */
    public static void show(Fragment fragment, String title, String message) {
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), title, message);
        }
    }

    /**
     * A link in karaoke text goes where the activity sends its links.
     */
    public static void openLink(PublicationActivity activity, String text, String target) {
        if (activity instanceof LinkListener) {
            ((LinkListener) activity).onLink(target);
        }
    }
}
