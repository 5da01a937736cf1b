/*
 * Stand-in for the Play APK-expansion downloader library's Helpers, which no registry serves.
 * Written from the app's callers: expansion file names and places, and the texts of the
 * download status. State texts are the app's string resources.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

import uk.co.dalnotra.elt.R;

public class Helpers {
    private static final int[] STATE_TEXTS = {
        R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
        R.string.state_downloading, R.string.state_completed, R.string.state_paused_network_unavailable,
        R.string.state_paused_by_request, R.string.state_paused_wifi_disabled, R.string.state_paused_need_wifi,
        R.string.state_paused_wifi_disabled, R.string.state_paused_need_wifi, R.string.state_paused_roaming,
        R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
        R.string.state_failed_unlicensed, R.string.state_failed_fetching_url, R.string.state_failed_sdcard_full,
        R.string.state_failed_cancelled, R.string.state_failed
    };

    public static int getDownloaderStringResourceIDFromState(int state) {
        return state > 0 && state < STATE_TEXTS.length ? STATE_TEXTS[state] : R.string.state_unknown;
    }

    /** Kilobytes per second, from bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** h:mm or m:ss. */
    public static String getTimeRemaining(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getDownloadProgressString(long progress, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", progress / 1048576.0, total / 1048576.0);
    }

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** In the app's OBB folder, also where shared storage gives no {@code getObbDir()}. */
    public static String generateSaveFileName(Context context, String fileName) {
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        }
        return obbDir + File.separator + fileName;
    }

    /**
     * True when the file is there with the expected size; a file of another size is deleted when
     * asked.
     */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
