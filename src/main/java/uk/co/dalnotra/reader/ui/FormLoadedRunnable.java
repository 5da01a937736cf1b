/*
 * Asks the loaded page to identify itself by running JavaScript that passes window.mobileFormId to
 * the formIdentifier bridge, which ends in KodiakActivity.onFormLoaded.
 */
package uk.co.dalnotra.reader.ui;

import android.webkit.WebView;

final class FormLoadedRunnable implements Runnable {

    final KodiakWebViewClient client;
    final WebView view;

    FormLoadedRunnable(KodiakWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public final void run() {
        view.loadUrl("javascript:window.formIdentifier.didLoadForm(window.mobileFormId)");
    }
}
