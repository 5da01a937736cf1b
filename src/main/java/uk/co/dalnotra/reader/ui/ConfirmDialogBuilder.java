package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Wraps around a platform DialogFragment to display a confirmation dialog
 */
public final class ConfirmDialogBuilder {
    /**
     * The arguments to use when building this dialog
     */
    public Bundle args;

    /**
     * The fragment receives args only in show(), so every setter must run before show.
     */
    private ConfirmDialogFragment dialog;

    /**
     * Show the configured dialog
     * @param activity
     *          the Activity to attach to
     */
    public final void show(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "confirmdialog");
    }

    /**
     * Stores a string resource id under "title" and returns this so setters can be chained.
     */
    public final ConfirmDialogBuilder setTitle(int titleId) {
        args.putInt("title", titleId);
        return this;
    }

    private ConfirmDialogBuilder(ConfirmDialogFragment dialog) {
        this.args = new Bundle();
        this.dialog = dialog;
    }

    /**
     * The byte parameter is ignored; this constructor only forwards to the private one.
     */
    ConfirmDialogBuilder(ConfirmDialogFragment dialog, byte unused) {
        this(dialog);
    }
}
