/*
 * Registration version of KodiakActivity. It opens the server's /register/ form with device and
 * app details in the query, accepts only pages reporting the form id "register", and installs
 * RegisterWebViewClient. parseRegistrationResult turns a "token=…&user=…" string into an Intent
 * carrying the extras that LoginDialogFragment.onActivityResult reads.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Intent;
import android.util.Pair;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.network.ApiRequest;
import uk.co.dalnotra.reader.util.DeviceUtils;
import uk.co.dalnotra.reader.util.FileUtils;

public class RegisterActivity extends KodiakActivity {

    /**
     * Decodes the token= and user= pairs. Both are required or the result is null, and a later
     * duplicate replaces an earlier one: "token=abc&user=u%40x" gives token "abc" and identifier
     * "u@x".
     */
    static Intent parseRegistrationResult(String message) {
        Intent result = null;
        if (null != message) {
            String[] parts = message.split("&");
            String token = null;
            String identifier = null;
            for (String part : parts) {
                if (part.startsWith("token=")) {
                    try {
                        token = URLDecoder.decode(part.substring(6), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // A decode failure discards the whole result rather than returning half of
                        // it.
                        return null;
                    }
                }
                if (part.startsWith("user=")) {
                    try {
                        identifier = URLDecoder.decode(part.substring(5), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                }
            }
            if (null != token && null != identifier) {
                result = new Intent();
                result.putExtra("uk.co.dalnotra.reader.token", token);
                result.putExtra("uk.co.dalnotra.reader.user_identifier", identifier);
            }
        }
        return result;
    }

    @Override
    protected final void loadForm() {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("device_info", FileUtils.getDeviceInfo()));
        params.add(new Pair<String, String>("platform", "a"));
        params.add(new Pair<String, String>("app_version", Integer.toString(getResources().getInteger(R.integer.app_version))));
        params.add(new Pair<String, String>("app_id", getPackageName()));
        params.add(new Pair<String, String>("device_id", DeviceUtils.getDeviceId(BearApplication.getInstance()).toString()));
        String query;
        try {
            // If the query cannot be encoded, the form is not loaded and the error dialog appears
            // instead.
            query = ApiRequest.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showErrorDialog(getString(R.string.kodiak_dialog_utf8_error));
            return;
        }
        // The leading "/" of the path joins onto the base that buildUrl leaves after dropping
        // "/mobapi/".
        webView.loadUrl(buildUrl("/register/?" + query));
    }

    @Override
    protected final boolean isExpectedForm(String formId) {
        return "register".equals(formId);
    }

    @Override
    protected final int getErrorTitleRes() {
        return R.string.kodiak_dialog_title_register_failed;
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return new RegisterWebViewClient(this);
    }
}
