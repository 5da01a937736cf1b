/*
 * Static helpers that read or set device and window state. The two image size methods share
 * readBounds, which decodes only the header of a module image through the activity's asset source,
 * so each call opens and reads the file again.
 */
package uk.co.dalnotra.reader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.dalnotra.reader.core.PublicationActivity;

public final class DeviceUtils {
    /**
     * Makes sure the folder that installed modules are unpacked into exists.
     */
    public static void initResources() {
        ModuleAssets.getDevelDirectory().mkdirs();
    }

    public static Object getDeviceId(Context context) {
        // String.valueOf turns a missing id into the text "null" rather than a null reference.
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static BitmapFactory.Options readBounds(PublicationActivity activity, String modulePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        try {
            InputStream stream = activity.getAssetSource().openModuleAsset(modulePath);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            // A file that cannot be opened or read gives a size of 0 by 0.
            options.outWidth = 0;
            options.outHeight = 0;
        }
        return options;
    }

    /**
     * Width and height come from separate calls, so asking for both reads the header twice.
     */
    public static int getImageWidth(PublicationActivity activity, String modulePath) {
        return readBounds(activity, modulePath).outWidth;
    }

    public static int getImageHeight(PublicationActivity activity, String modulePath) {
        return readBounds(activity, modulePath).outHeight;
    }

    /**
     * Copies the database file info.db to the app's external files folder, for debugging.
     */
    public static void copyDatabaseToSdCard(Activity activity) {
        try {
            InputStream in = new FileInputStream(activity.getDatabasePath("info.db"));
            // getExternalFilesDir(null) is the app's own folder on external storage; a failure is
            // only printed, not thrown.
            OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "info.db"));
            FileUtils.copy(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
