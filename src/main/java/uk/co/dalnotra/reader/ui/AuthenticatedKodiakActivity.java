/*
 * Runs the Kodiak web form flow behind a login: the target form comes from an intent extra, and
 * the page loaded is the mobile login URL with that form's path as next. Without a FormEndpoint
 * extra no page is loaded, and errors use a generic title.
 */
package uk.co.dalnotra.reader.ui;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.io.Serializable;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.DeviceUtils;

public class AuthenticatedKodiakActivity extends KodiakActivity {
    private FormEndpoint kodiakForm;

    @Override
    protected final void loadForm() {
        if (this.kodiakForm != null) {
            webView.loadUrl(buildUrl("/login-mob/?next=" + this.kodiakForm.path));
        }
    }

    @Override
    protected final boolean isExpectedForm(String formName) {
        // Accepts exactly four form names; any other name is not treated as expected.
        return "account_details".equals(formName) || "activation_code".equals(formName) || "invitation_code".equals(formName) || "invitation_code_confirm".equals(formName);
    }

    @Override
    protected final int getErrorTitleRes() {
        return this.kodiakForm != null ? this.kodiakForm.titleRes : R.string.kodiak_dialog_title_generic_failure;
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return new KodiakWebViewClient(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Read before super.onCreate, so kodiakForm is already set when the base class runs its
        // setup; a missing extra or one of another type leaves it null.
        Serializable serializableExtra = getIntent().getSerializableExtra("uk.co.dalnotra.reader.kodiakform");
        if (serializableExtra instanceof FormEndpoint) {
            this.kodiakForm = (FormEndpoint) serializableExtra;
        }
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cookies are cleared only when the activity is really finishing, not when it is destroyed
        // for recreation, e.g. on rotation.
        if (isFinishing()) {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.initResources();
    }
}
