/*
 * Login dialog that validates the entered credentials, starts a background LoginTask and launches
 * the reader on success. attemptLogin checks the fields, chooses the API endpoint and passes this
 * fragment to the task as its LoginCallback; onSuccess or onFailure then clear loggingIn and hide
 * the progress view. A registration started by RegisterClickListener comes back through
 * onActivityResult with request code 1. loggingIn is shared with the listeners and blocks a second
 * login or registration while one is running.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.core.ReaderActivity;
import uk.co.dalnotra.reader.network.EmailLoginParams;
import uk.co.dalnotra.reader.network.InstitutionLoginParams;
import uk.co.dalnotra.reader.network.LoginCallback;
import uk.co.dalnotra.reader.network.LoginTask;
import uk.co.dalnotra.reader.util.ReaderPrefs;

/**
 * Dialog which displays a login screen to the user, offering registration as
 * well.
 */
public final class LoginDialogFragment extends DialogFragment implements LoginCallback {

    /**
     * Opens ReaderActivity with "elt" as the publication code and finishes the calling activity,
     * so Back does not return to the login screen.
     */
    private static void launchReader(Activity activity) {
        final Intent intent = new Intent(activity.getApplicationContext(), ReaderActivity.class);
        final String domain = "elt";
        activity.startActivity(intent.putExtra("fs_publication_code", domain));
        activity.finish();
    }

    /**
     * True from the start of a login or registration until its result arrives;
     * RegisterClickListener reads and sets it too.
     */
    boolean loggingIn;
    /**
     * loginForm and loginStatus are the two views that showProgress cross-fades; the animator
     * listeners use them, so they are not private.
     */
    View loginForm;
    View loginStatus;

    /**
     * Chooses between the email form and the institution form; onCreateDialog sets it to false.
     */
    private boolean xpMode;
    private EditText institutionField;
    private EditText usernameField;
    private EditText emailField;
    private EditText passwordField;
    private TextView errorMessage;
    private View registerButton;

    /**
     * Both views are made visible first so that both fades can be seen. With show true, the status
     * view fades to alpha 1 and the form to 0; with show false the reverse happens. The end
     * listeners then set the final visibility. Nothing happens once the fragment is detached.
     */
    private void showProgress(final boolean show) {
        Activity activity = getActivity();
        if (null != activity) {

            int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new LoginAnimatorListener(this, show));
            loginForm.setVisibility(View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new LoginFormAnimatorListener(this, show));
        }
    }

    @Override
    public final void onSuccess() {
        // Clearing loggingIn lets another attempt start; a detached fragment has no activity to
        // launch the reader from.
        loggingIn = false;
        showProgress(false);

        Activity activity = getActivity();
        if (null != activity)
            launchReader(activity);
    }

    @Override
    public final void onFailure(String error) {
        // The task's error text stays in errorMessage until the next attemptLogin hides and clears
        // it.
        loggingIn = false;
        showProgress(false);
        errorMessage.setText(error);
        errorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (missing fields, too short password), the
     * errors are presented and no actual login attempt is made.
     */
    public final void attemptLogin() {

        if (loggingIn || null == getActivity())
            // Don't accept spammy button clicks:
            return;

        Activity activity = getActivity();
        // Reset errors.
        institutionField.setError(null);
        usernameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);
        errorMessage.setText(null);
        errorMessage.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        String institution = institutionField.getText().toString();
        String username = usernameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        Object fields = null;
        boolean cancel = false;
        // Each failing check overwrites focusView, so the focused field is the last one checked:
        // institution before username before password in institution mode, and email before
        // password in email mode.
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(activity.getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        } else if (password.length() < 2) {
            passwordField.setError(activity.getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        boolean isPre;

        if (xpMode) {
            // Check for an email address.
            if (TextUtils.isEmpty(email)) {
                emailField.setError(activity.getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            }
            // matches needs the whole address to fit the pattern, so isPre is true only when the
            // address ends with that domain.
            isPre = email.matches(".*@pre\\.sample\\.example");
        } else {
            if (TextUtils.isEmpty(username)) {
                usernameField.setError(activity.getString(R.string.error_field_required));
                focusView = usernameField;
                cancel = true;
            }
            if (TextUtils.isEmpty(institution)) {
                institutionField.setError(activity.getString(R.string.error_field_required));
                focusView = institutionField;
                cancel = true;
            }
            // String.matches needs the whole code to match, so isPre is true only for codes ending
            // in "pre": "acmepre" gives true, "prefix" gives false.
            isPre = institution.matches(".*pre");
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {

            // The endpoint is stored before the task runs; any code that is not a pre code stores
            // null.
            if (isPre)
                ReaderPrefs.setMobapiEndpoint(activity, "https://pre.sample.example/sp/mobapi/");
            else
                ReaderPrefs.setMobapiEndpoint(activity, null);

            if (xpMode) {
                EmailLoginParams fields_ = new EmailLoginParams();
                fields = fields_;
                fields_.email = email;
                fields_.password = password;
            } else {
                InstitutionLoginParams fields_ = new InstitutionLoginParams();
                fields = fields_;
                fields_.institutionCode = institution;
                fields_.userName = username;
                fields_.password = password;
            }
        }

        // fields is non-null only when validation passed, because only the else branch above
        // assigns it.
        if (null != fields) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (institutionField.hasFocus())
                imm.hideSoftInputFromWindow(institutionField.getWindowToken(), 0);
            if (usernameField.hasFocus())
                imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
            if (emailField.hasFocus())
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            if (passwordField.hasFocus())
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Set before execute(), so a click arriving while the task runs is refused by the
            // guard at the top.
            loggingIn = true;
            // Email mode uses the "xp-register" endpoint with setRememberCredentials true;
            // institution mode uses "register" with false. Each mode has its own rejection
            // message.
            if (xpMode) {
                EmailLoginParams fields_ = (EmailLoginParams) fields;
                LoginTask task = new LoginTask((byte) 0);
                LoginTask.setEndpoint(task, "xp-register");
                LoginTask.setParameterSource(task, fields_);
                LoginTask.setCallback(task, this);
                LoginTask.setRememberCredentials(task, true);
                LoginTask.setErrorResId(task, R.string.error_login_rejected_xp);
                task.execute();
            } else {
                InstitutionLoginParams fields_ = (InstitutionLoginParams) fields;
                LoginTask task = new LoginTask((byte) 0);
                LoginTask.setEndpoint(task, "register");
                LoginTask.setParameterSource(task, fields_);
                LoginTask.setCallback(task, this);
                LoginTask.setRememberCredentials(task, false);
                LoginTask.setErrorResId(task, R.string.error_login_rejected_sp);
                task.execute();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one RegisterClickListener uses to start RegisterActivity.
        switch (requestCode) {
            case 1:
                // Cleared for every result, including cancel, so login works again afterwards.
                loggingIn = false;
                Activity activity = getActivity();
                if (null != activity) {
                    if (Activity.RESULT_OK == resultCode) {
                        if (null != data) {
                            // These keys match the extras that
                            // RegisterActivity.parseRegistrationResult puts in. Both must be
                            // present, but only the identifier is stored before the reader is
                            // launched.
                            String token = data.getStringExtra("uk.co.dalnotra.reader.token");
                            String identifier = data.getStringExtra("uk.co.dalnotra.reader.user_identifier");
                            if (null != token && null != identifier) {
                                Context appCtx = BearApplication.getInstance();
                                ReaderPrefs.setUserIdentifier(appCtx, identifier);
                                launchReader(activity);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // xpMode is set to false here, before the fields are looked up. It decides which fields
        // become visible and whether the register button gets a listener.
        xpMode = false;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_login_dialog, null);
        institutionField = (EditText) view.findViewById(R.id.institution_code);
        usernameField = (EditText) view.findViewById(R.id.username);
        emailField = (EditText) view.findViewById(R.id.email);
        passwordField = (EditText) view.findViewById(R.id.password);
        loginForm = view.findViewById(R.id.login_form);
        loginStatus = view.findViewById(R.id.login_status);
        errorMessage = (TextView) view.findViewById(R.id.login_error_message);
        registerButton = view.findViewById(R.id.register_button);

        if (xpMode) {
            emailField.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        } else {
            institutionField.setVisibility(View.VISIBLE);
            usernameField.setVisibility(View.VISIBLE);
        }

        // The keyboard action on the password field also submits the form, through
        // LoginEditorActionListener.
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

        view.findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));
        if (xpMode)
            registerButton.setOnClickListener(new RegisterClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
