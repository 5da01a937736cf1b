/*
 * Replaces the activity's whole content with an empty View when run, so the failed form page no
 * longer shows under the error dialog.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class ClearContentRunnable implements Runnable {

    final KodiakActivity activity;

    ClearContentRunnable(KodiakActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.setContentView(new View(activity));
    }
}
