package uk.co.dalnotra.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.dalnotra.elt.R;

/**
 * The app's settings, kept in the private "reader" preferences.
 */
public final class ReaderPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reader", Context.MODE_PRIVATE);
    }

    /**
     * Never null: with no endpoint stored, the default endpoint setting is returned.
     */
    public static String getMobapiEndpoint(Context context) {
        return prefs(context).getString("mobapi-endpoint", context.getString(R.string.default_mobapi_endpoint));
    }

    /**
     * Null removes the stored endpoint, so the default applies again.
     */
    public static void setMobapiEndpoint(Context context, String endpoint) {
        if (endpoint == null) {
            prefs(context).edit().remove("mobapi-endpoint").apply();
        } else {
            prefs(context).edit().putString("mobapi-endpoint", endpoint).apply();
        }
    }

    public static void setUserIdentifier(Context context, String identifier) {
        prefs(context).edit().putString("user-identifier", identifier).apply();
    }

    /**
     * The grade offset that follows the system font scale, within the grade range: 1.0 gives 0,
     * and each step of 0.15 moves one grade.
     */
    public static int getFontScaleOffset(Context context) {
        int range = context.getResources().getInteger(R.integer.grade_semi_range);
        int offset = Math.round((context.getResources().getConfiguration().fontScale - 1.0F) / 0.15F);
        return Math.max(-range, Math.min(range, offset));
    }

    public static int getGradeOffset(SharedPreferences preferences, Context context) {
        return preferences.getInt("grade-offset", getFontScaleOffset(context));
    }

    public static int getStoredGradeOffset(Context context) {
        return getGradeOffset(prefs(context), context);
    }

    public static boolean shouldShowHelp(Context context) {
        return prefs(context).getBoolean("show-help", true);
    }
}
