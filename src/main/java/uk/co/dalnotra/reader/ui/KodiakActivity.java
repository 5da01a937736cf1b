/*
 * Base activity that runs a server-hosted form in a WebView and turns its outcome into an activity
 * result. Subclasses supply loadForm, the form id they accept and the error title, and buildUrl
 * derives URLs from the stored API endpoint. After each page finishes, KodiakWebViewClient asks
 * the page for its id through the "formIdentifier" bridge. A mismatched id, a load error or an SSL
 * error goes to showErrorDialog, which shows at most one dialog per instance. Pages end the flow
 * by navigating to kodiak: URLs.
 */
package uk.co.dalnotra.reader.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public abstract class KodiakActivity extends Activity {

    /**
     * True when the scheme-specific part is exactly path, or path followed by a query. For
     * "kodiak:done?message=Saved" the part "done?message=Saved" matches "done", while "doneX"
     * matches nothing.
     */
    protected static boolean matchesUriPath(Uri uri, String path) {
        String scheme = uri.getSchemeSpecificPart();
        return scheme.equals(path) || scheme.startsWith(path + "?");
    }

    /**
     * Returns the URL-decoded value of the first message= pair, or null when the query is null or
     * has no such pair; "a=1&message=Hi+there" gives "Hi there".
     */
    private static String extractMessage(String query) {
        String messageText = null;
        if (null != query) {
            final String[] parts = query.split("&");
            for (String part : parts) {
                if (part.startsWith("message=")) {
                    try {
                        messageText = URLDecoder.decode(part.substring(8), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // ...ignore
                    }
                    break;
                }
            }
        }
        return messageText;
    }

    /**
     * Set on the first error and never cleared, so any later error in this instance is dropped; it
     * is not saved with the instance state.
     */
    private boolean errorShown = false;
    protected WebView webView;

    protected abstract void loadForm();

    protected final void showQueryMessage(Uri query) {
        String message = extractMessage(query.getEncodedQuery());
        if (null != message)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected abstract boolean isExpectedForm(String formId);

    protected abstract int getErrorTitleRes();

    /**
     * Drops a trailing "/mobapi/" from the stored endpoint and appends path. An endpoint ending
     * ".../sp/mobapi/" with path "/register/?q" yields ".../sp/register/?q"; an endpoint without
     * that suffix is used whole.
     */
    protected final String buildUrl(String path) {
        String endpoint = ReaderPrefs.getMobapiEndpoint(this);
        final String mobapi = "/mobapi/";
        if (endpoint.endsWith(mobapi))
            endpoint = endpoint.substring(0, endpoint.length() - mobapi.length());
        return endpoint + path;
    }

    protected WebViewClient createWebViewClient() {
        return new KodiakWebViewClient(this);
    }

    /**
     * Reached from the JavaScript bridge, which runs off the UI thread, so the error display is
     * posted to the UI thread.
     */
    protected final void onFormLoaded(String formId) {
        if (!isExpectedForm(formId))
            runOnUiThread(new ErrorMessageRunnable(this));
    }

    protected final void showErrorDialog(String message) {
        if (!errorShown) {
            errorShown = true;
            runOnUiThread(new ClearContentRunnable(this));
            ErrorDialogFragment.showError(getFragmentManager(), getString(getErrorTitleRes()), message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setLogo(R.drawable.icon_nimbl_text);

        setContentView(R.layout.activity_kodiak);

        webView = (WebView) findViewById(R.id.kodiak_webview);
        webView.addJavascriptInterface(new FormJsInterface(this), "formIdentifier");
        webView.setWebViewClient(createWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setSavePassword(false);
        }

        // A fresh start loads the form. After recreation the saved WebView state is restored
        // instead, so the page is not fetched again.
        if (null == savedInstanceState) {
            loadForm();
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_kodiak, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Swapping in an empty view detaches the WebView before destroy(). webView stays null if
        // onCreate never reached findViewById.
        if (null != webView) {
            setContentView(new View(this));
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.kodiak_close:
                setResult(RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
}
