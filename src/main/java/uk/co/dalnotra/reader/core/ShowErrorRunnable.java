/*
 * Runs on the UI thread to show an error dialog, adding the publication code and version to the
 * message when present. DownloadFragment.showError builds it with the fragment, and it looks up
 * the activity again when it runs.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;

import uk.co.dalnotra.reader.ui.ErrorDialogs;

final class ShowErrorRunnable implements Runnable {
    final DownloadFragment fragment;

    final String message;

    final String publicationCode;

    final int version;

    final String title;

    ShowErrorRunnable(DownloadFragment fragment, String message, String publicationCode, int version, String title) {
        this.fragment = fragment;
        this.message = message;
        this.publicationCode = publicationCode;
        this.version = version;
        this.title = title;
    }

    @Override
    public final void run() {
        // Fetched again because the fragment may have detached between posting and running; in
        // that case nothing is shown.
        Activity activity = this.fragment.getActivity();

        if(activity != null) {
            StringBuilder sb = new StringBuilder(this.message);

            if(this.publicationCode != null)
                sb.append("\npublication code: ").append(this.publicationCode);

            // -1 means no version. Example: message X, code abc and version 3 give X followed by
            // the lines publication code: abc and version: 3.
            if(this.version != -1)
                sb.append("\nversion: ").append(this.version);

            ErrorDialogs.show(activity, this.title, sb.toString());
        }
    }
}
