/*
 * Bridge object exposed to page JavaScript as "formIdentifier". WebView calls didLoadForm on a
 * background thread, and the page's reported form id goes on to KodiakActivity.onFormLoaded for
 * checking.
 */
package uk.co.dalnotra.reader.ui;

import android.webkit.JavascriptInterface;

public final class FormJsInterface {

    final KodiakActivity activity;

    protected FormJsInterface(KodiakActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void didLoadForm(String formId) {
        activity.onFormLoaded(formId);
    }

}
