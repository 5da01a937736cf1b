package uk.co.dalnotra.reader.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class RegisterWebViewClient extends KodiakWebViewClient {
    final RegisterActivity activity2;

    protected RegisterWebViewClient(RegisterActivity registeractivity) {
        super(registeractivity);
        activity2 = registeractivity;
    }

    /**
     * Only links with the exact scheme "kodiak" whose scheme-specific part starts with "register?"
     * are handled here. Anything else, or a query that parses to null, goes to the base client.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
    	Uri uri = Uri.parse(s);
        if ("kodiak".equals(uri.getScheme())) {
            String s1 = uri.getSchemeSpecificPart();
            if (s1 != null && s1.startsWith("register?")) {
                Intent intent = RegisterActivity.parseRegistrationResult(uri.getQuery());
                if (intent != null) {
                    // -1 is Activity.RESULT_OK. Finishing returns the parsed intent to the
                    // activity that started registration.
                    activity2.setResult(-1, intent);
                    activity2.finish();
                    return true;
                }
            }
        }
        return super.shouldOverrideUrlLoading(webview, s);
    }
}
