/*
 * Runs the login screen, the login dialog, LoginTask and the form activities against a
 * StandInServer. setUp starts it on the port of the app's default endpoint with two accounts, and
 * tearDown stops it. Login tests open the dialog from LoginActivity's start button, fill its
 * fields and wait while loggingIn is set. Some instead run LoginTask directly, then check what was
 * started, stored or shown. Form tests fetch the page the web view would load and report its form
 * id through the "formIdentifier" interface. They then feed kodiak: links to the web view client
 * and check result codes, toasts and the "kodiakerrordialog" fragment.
 */
package uk.co.dalnotra.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.LoginActivity;
import uk.co.dalnotra.reader.core.ReaderTest;
import uk.co.dalnotra.reader.core.ReaderActivity;
import uk.co.dalnotra.reader.network.EmailLoginParams;
import uk.co.dalnotra.reader.network.InstitutionLoginParams;
import uk.co.dalnotra.reader.network.LoginCallback;
import uk.co.dalnotra.reader.network.LoginTask;
import uk.co.dalnotra.reader.network.ParameterSource;
import uk.co.dalnotra.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndFormsTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's default endpoint is a setting that points at the stand-in server on this machine.
        int port = Uri.parse(app.getString(R.string.default_mobapi_endpoint)).getPort();
        // The server serves the module files from the main assets. Its accounts map an
        // institution/user key or an email address to a password.
        server = new StandInServer(port, new File("src/main/assets/module"));
        server.accounts.put("school/anna", "secret1");
        server.accounts.put("anna@example.org", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The start screen, its delayed start done, and the login dialog opened from its start button. */
    private LoginDialogFragment openLoginDialog() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits, up to 150 rounds, until the start screen has started something. Reading it also
        // takes that intent off the queue, so later checks see only what the login starts.
        for (int i = 0; i < 150 && shadowOf(app).getNextStartedActivity() == null; i++) {
            ReaderTest.settle(1);
        }
        activity.findViewById(R.id.dashboard_btn_start).performClick();
        ReaderTest.settle(2);
        return (LoginDialogFragment) activity.getFragmentManager().findFragmentByTag("login");
    }

    private static EditText field(LoginDialogFragment login, int id) {
        return (EditText) login.getDialog().findViewById(id);
    }

    private Intent signIn(LoginDialogFragment login, String institution, String user, String password) throws Exception {
        for (int id : new int[] {R.id.institution_code, R.id.username, R.id.password}) {
            assertTrue(field(login, id).isShown());
        }
        field(login, R.id.institution_code).setText(institution);
        field(login, R.id.username).setText(user);
        field(login, R.id.password).setText(password);
        login.getDialog().findViewById(R.id.sign_in_button).performClick();
        // loggingIn stays true while the request runs, so the loop waits up to 200 rounds for it
        // to end. A refused login starts nothing and returns null.
        for (int i = 0; i < 200 && login.loggingIn; i++) {
            ReaderTest.settle(1);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void institutionLoginIsAcceptedAndOpensTheReader() throws Exception {
        Intent started = signIn(openLoginDialog(), "school", "anna", "secret1");
        assertNotNull(started);
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("elt", started.getStringExtra("fs_publication_code"));
    }

    @Test
    public void formRefusesEmptyAndShortFieldsWithoutAsking() throws Exception {
        LoginDialogFragment login = openLoginDialog();
        // Empty and short fields are refused by the form before any request, each with its own
        // error text.
        assertNull(signIn(login, "", "", ""));
        assertEquals("This field is required", field(login, R.id.password).getError().toString());
        assertEquals("This field is required", field(login, R.id.institution_code).getError().toString());
        assertNull(signIn(login, "school", "anna", "a"));
        assertEquals("This password is too short", field(login, R.id.password).getError().toString());
    }

    @Test
    public void rejectedAndDisabledLoginsShowTheServersMessage() throws Exception {
        LoginDialogFragment login = openLoginDialog();
        TextView error = (TextView) login.getDialog().findViewById(R.id.login_error_message);
        assertNull(signIn(login, "school", "anna", "wrong"));
        assertEquals("Unknown user or wrong password.", error.getText().toString());
        // With siteDisabled set, the server refuses even correct credentials and the dialog shows
        // its maintenance message.
        server.siteDisabled = true;
        assertNull(signIn(login, "school", "anna", "secret1"));
        assertEquals("The site is closed for maintenance.", error.getText().toString());
    }

    /** Runs a login as the dialog sets one up; returns "accepted", else the message shown. */
    private String login(String endpoint, ParameterSource params) throws Exception {
        // A one-element array lets the anonymous callback hand back its outcome. The loop waits up
        // to 200 rounds for either callback.
        final String[] result = new String[1];
        LoginTask task = new LoginTask((byte) 0);
        LoginTask.setEndpoint(task, endpoint);
        LoginTask.setParameterSource(task, params);
        LoginTask.setCallback(task, new LoginCallback() {
            public void onSuccess() { result[0] = "accepted"; }
            public void onFailure(String s) { result[0] = s; }
        });
        LoginTask.setRememberCredentials(task, true);
        LoginTask.setErrorResId(task, R.string.error_login_rejected_xp);
        task.execute();
        for (int i = 0; i < 200 && result[0] == null; i++) {
            ReaderTest.settle(1);
        }
        return result[0];
    }

    @Test
    public void emailLoginStoresTheUserIdentifier() throws Exception {
        EmailLoginParams email = new EmailLoginParams();
        email.email = "anna@example.org";
        email.password = "secret1";
        // An email login to "xp-register" is accepted and stores a user identifier starting
        // "user-". The institution login to "register" gets an acceptance without that identifier,
        // which is reported as an unknown reply.
        assertEquals("accepted", login("xp-register", email));
        assertTrue(app.getSharedPreferences("reader", 0).getString("user-identifier", "").startsWith("user-"));
        // An acceptance without the user identifier is not understood.
        InstitutionLoginParams institution = new InstitutionLoginParams();
        institution.institutionCode = "school";
        institution.userName = "anna";
        institution.password = "secret1";
        assertEquals("The server gave an unknown reply.", login("register", institution));
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, 4096 bytes at a time, then decodes
        // the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Does what the WebView would: loads the page from the server, runs its form-id call, returns its first kodiak: link. */
    private static String loadPage(KodiakActivity activity) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.kodiak_webview);
        String html = fetch(shadowOf(webView).getLastLoadedUrl());
        // The page script sets mobileFormId, and its value goes to didLoadForm just as the web
        // view's JavaScript would send it.
        Matcher formId = Pattern.compile("mobileFormId='([^']*)'").matcher(html);
        assertTrue(formId.find());
        ((FormJsInterface) shadowOf(webView).getJavascriptInterface("formIdentifier")).didLoadForm(formId.group(1));
        Matcher link = Pattern.compile("href='(kodiak:[^']*)'").matcher(html);
        assertTrue(link.find());
        return link.group(1);
    }

    @Test
    public void registerPageReturnsTokenAndUserAndTheReaderOpens() throws Exception {
        LoginDialogFragment login = openLoginDialog();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        WebView webView = (WebView) register.findViewById(R.id.kodiak_webview);
        // The register page is requested with the device information as a query parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.port() + "/sp/register/?device_info="));
        String link = loadPage(register);
        ReaderTest.settle(2);
        assertNull(register.getFragmentManager().findFragmentByTag("kodiakerrordialog"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Handing the register result to the dialog with request code 1 stores the identifier
        // "user-1" and starts the reader.
        login.onActivityResult(1, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("user-1", app.getSharedPreferences("reader", 0).getString("user-identifier", null));
        assertEquals(ReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private AuthenticatedKodiakActivity openForm(FormEndpoint form) {
        Intent intent = new Intent(app, AuthenticatedKodiakActivity.class).putExtra("uk.co.dalnotra.reader.kodiakform", form);
        return Robolectric.buildActivity(AuthenticatedKodiakActivity.class, intent).setup().get();
    }

    @Test
    public void accountFormsLoadTheirPageAndEndAsTheLinksSay() throws Exception {
        AuthenticatedKodiakActivity account = openForm(FormEndpoint.ACCOUNT_DETAILS);
        WebView webView = (WebView) account.findViewById(R.id.kodiak_webview);
        // Account details opens through the mobile login page, with the form named in next.
        assertEquals("http://127.0.0.1:" + server.port() + "/sp/login-mob/?next=account-details/", shadowOf(webView).getLastLoadedUrl());
        String done = loadPage(account);
        ReaderTest.settle(2);
        assertNull(account.getFragmentManager().findFragmentByTag("kodiakerrordialog"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, done);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());

        AuthenticatedKodiakActivity invitation = openForm(FormEndpoint.INVITATION_CODE);
        loadPage(invitation);
        WebView invitationView = (WebView) invitation.findViewById(R.id.kodiak_webview);
        // The cancel message is URL-decoded before the toast, so %20, %3A, %25 and %26 become a
        // space, a colon, a percent sign and an ampersand. The result is RESULT_CANCELED.
        shadowOf(invitationView).getWebViewClient().shouldOverrideUrlLoading(invitationView, "kodiak:cancel?message=Kept%20as%20it%20was%3A%2050%25%20%26%20more");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(invitation).getResultCode());
        assertEquals("Kept as it was: 50% & more", ShadowToast.getTextOfLatestToast());
        assertTrue(invitation.isFinishing());

        AuthenticatedKodiakActivity activation = openForm(FormEndpoint.ACTIVATION_CODE);
        WebView activationView = (WebView) activation.findViewById(R.id.kodiak_webview);
        // kodiak:forbidden shows the error dialog and leaves the activity open.
        shadowOf(activationView).getWebViewClient().shouldOverrideUrlLoading(activationView, "kodiak:forbidden");
        ReaderTest.settle(2);
        assertNotNull(activation.getFragmentManager().findFragmentByTag("kodiakerrordialog"));
        assertTrue(!activation.isFinishing());
    }

    private static String errorMessage(Activity activity) {
        // Reads the message of the dialog fragment tagged "kodiakerrordialog", which must already
        // be shown.
        DialogFragment error = (DialogFragment) activity.getFragmentManager().findFragmentByTag("kodiakerrordialog");
        return shadowOf((AlertDialog) error.getDialog()).getMessage().toString();
    }

    @Test
    public void unexpectedFormIdAndUnknownLinksAreReported() throws Exception {
        AuthenticatedKodiakActivity account = openForm(FormEndpoint.ACCOUNT_DETAILS);
        WebView webView = (WebView) account.findViewById(R.id.kodiak_webview);
        ((FormJsInterface) shadowOf(webView).getJavascriptInterface("formIdentifier")).didLoadForm("register");
        ReaderTest.settle(2);
        assertEquals("The page could not be identified: " + webView.getUrl(), errorMessage(account));

        AuthenticatedKodiakActivity other = openForm(FormEndpoint.INVITATION_CODE);
        WebView otherView = (WebView) other.findViewById(R.id.kodiak_webview);
        // An unknown kodiak: action is reported with everything after "kodiak:", query included.
        shadowOf(otherView).getWebViewClient().shouldOverrideUrlLoading(otherView, "kodiak:register?token=t");
        ReaderTest.settle(2);
        assertEquals("The page asked for something unknown: register?token=t", errorMessage(other));
    }
}
