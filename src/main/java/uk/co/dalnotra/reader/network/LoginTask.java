package uk.co.dalnotra.reader.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.util.DeviceUtils;
import uk.co.dalnotra.reader.util.FileUtils;
import uk.co.dalnotra.reader.util.ReaderPrefs;

/**
 * Posts login credentials to a configurable API call off the UI thread and turns the reply's
 * status line into success or an error message. A task is created with the byte constructor and
 * configured through the static setters, each of which returns the value it stores. performLogin
 * later reads the endpoint, parameter source and errorResId, and onPostExecute reads the callback.
 * Every failure that performLogin returns false for sets errorMessage first. onPostExecute still
 * falls back to a generic string if the message is null.
 */
public final class LoginTask extends AsyncTask
{
    private String endpoint;
    private LoginCallback callback;
    private ParameterSource parameterSource;
    private boolean rememberCredentials;
    private String errorMessage;
    /**
     * String resource used as the rejection message when the server sends no error_msg.
     */
    private int errorResId;

    private LoginTask()
    {
    }

    private Boolean performLogin()
    {
        boolean credentialsCorrect = false;
        Context context = BearApplication.getInstance();
        List params = new ArrayList();
        // The parameter source's fields come first, followed by the device and app fields; a
        // parameter source that was never set throws NullPointerException here.
        parameterSource.addParameters(params);
        params.add(new Pair("device_info", FileUtils.getDeviceInfo()));
        params.add(new Pair("platform", "a"));
        params.add(new Pair("app_version", Integer.toString(BearApplication.getInstance().getResources().getInteger(R.integer.app_version))));
        params.add(new Pair("app_id", BearApplication.getInstance().getPackageName()));
        params.add(new Pair("device_id", DeviceUtils.getDeviceId(BearApplication.getInstance()).toString()));

        ApiResponse response;
        String statusLine;
        JSONObject jsonResult;

        try
        {
            response = ApiRequest.sendPost(endpoint, params);
        }
        catch (UnsupportedEncodingException e) {
            errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.error_invalid_username_or_password);
            }
            Log.getStackTraceString(e);
            return false;

        } catch(IOException e) {
            errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.error_reading_response);
            }
            Log.getStackTraceString(e);
            return false;

        }
        statusLine = response.statusLine;
        // Parsed for every reply. It is an empty object when the reply has no JSON after the
        // status line.
        jsonResult = response.toJson();
        if(statusLine != null)
        {
            if(statusLine.equals("LOGIN_REJECTED"))
            {
                // The fallback string is looked up before optString runs, so errorResId must name
                // a valid string resource even when error_msg is present.
                errorMessage = jsonResult.optString("error_msg", context.getString(errorResId));
                return Boolean.valueOf(false);
            }

            if(statusLine.startsWith("LOGIN_ACCEPTED:"))
            {
                // With a limit of 3, "LOGIN_ACCEPTED:abc" splits into 2 parts, and
                // "LOGIN_ACCEPTED:abc:u:1" splits into 3 parts, the last being "u:1".
                final String loginTokens[] = statusLine.split(":", 3);
                // Exactly 2 parts are required when not remembering credentials, and exactly 3
                // when remembering; any other count is treated as an unknown response.
                if(loginTokens.length != (!rememberCredentials ? 2 : 3))
                {
                    errorMessage = context.getString(R.string.error_unknown_response);
                    return Boolean.valueOf(false);
                } else
                {
                    if(rememberCredentials)
                    {
                        // Only the third part is stored, and only when remembering credentials.
                        ReaderPrefs.setUserIdentifier(context, loginTokens[2]);
                    }
                    credentialsCorrect = true;
                }
            } else
            {
                if(statusLine.equals("SITE_DISABLED"))
                {
                    errorMessage = jsonResult.optString("error_msg", context.getString(R.string.error_site_disabled));
                    return Boolean.valueOf(false);
                } else
                {
                    errorMessage = context.getString(R.string.error_unknown_response);
                    return Boolean.valueOf(false);
                }
            }
        } else
        {
            // Reached when the body was empty, so there was no status line.
            errorMessage = context.getString(R.string.error_unknown_response);
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(credentialsCorrect);
    }

    /**
     * Static setters act on the given task and return the stored value unchanged.
     */
    public static String setEndpoint(LoginTask task, String endpoint)
    {
        task.endpoint = endpoint;
        return endpoint;
    }

    public static int setErrorResId(LoginTask task, int errorResId)
    {
        task.errorResId = errorResId;
        return errorResId;
    }

    public static LoginCallback setCallback(LoginTask task, LoginCallback callback)
    {
        task.callback = callback;
        return callback;
    }

    public static ParameterSource setParameterSource(LoginTask task, ParameterSource parameterSource)
    {
        task.parameterSource = parameterSource;
        return parameterSource;
    }

    public static boolean setRememberCredentials(LoginTask task, boolean rememberCredentials)
    {
        task.rememberCredentials = rememberCredentials;
        return rememberCredentials;
    }

    /**
     * The byte argument is ignored; this only makes the private constructor reachable.
     */
    public LoginTask(byte byte0)
    {
        this();
    }

    protected final Object doInBackground(Object aobj[])
    {
        return performLogin();
    }

    @Override
    protected final void onPostExecute(Object loginresultObj) {
        Boolean result = (Boolean) loginresultObj;
        if (result) {
            callback.onSuccess();
            return;
        } else {
	    	// Runs on the UI thread after performLogin, so the resource lookup happens here.
	    	if (errorMessage == null)
            {
                errorMessage = BearApplication.getInstance().getString(R.string.error_fallback);
            }
            callback.onFailure(errorMessage);
        }
    }


}
