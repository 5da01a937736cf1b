/*
 * Shows the form-identification error with the current page's URL appended, and runs on the UI
 * thread, which WebView.getUrl requires.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.elt.R;

final class ErrorMessageRunnable implements Runnable {

    final KodiakActivity activity;

    ErrorMessageRunnable(KodiakActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showErrorDialog(activity.getString(R.string.kodiak_dialog_form_identification_failed) + activity.webView.getUrl());
    }
}
