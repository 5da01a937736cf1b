/*
 * Registration web view client that intercepts kodiak-scheme URLs whose scheme-specific part
 * starts with register?. If the query parses into a result intent, the activity returns it with
 * RESULT_OK and closes. Any other URL, or a query that parses to null, is passed on to the base
 * client.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class RegisterWebViewClient extends KodiakWebViewClient {
    final RegisterActivity registerActivity;

    protected RegisterWebViewClient(RegisterActivity activity) {
        super(activity);
        registerActivity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	Uri uri = Uri.parse(url);
        if ("kodiak".equals(uri.getScheme())) {
            String part = uri.getSchemeSpecificPart();
            if (part != null && part.startsWith("register?")) {
                Intent intent = RegisterActivity.parseRegistrationResult(uri.getQuery());
                if (intent != null) {
                    // Finishing returns the parsed intent to the activity that started
                    // registration.
                    registerActivity.setResult(Activity.RESULT_OK, intent);
                    registerActivity.finish();
                    return true;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
