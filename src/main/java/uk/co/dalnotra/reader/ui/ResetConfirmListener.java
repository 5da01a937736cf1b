/*
 * Carries out a confirmed reset. It deletes the info database, clears the reader preferences and
 * each per-publication preference file, and nulls the cached manifest fields. It also clears the
 * web view cache and empties the app's external files directory. Finally it opens LoginActivity
 * with the package name and finishes the current activity.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import uk.co.dalnotra.reader.core.LoginActivity;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.database.InfoDatabaseHelper;
import uk.co.dalnotra.reader.util.FileUtils;

final class ResetConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ResetConfirmDialogFragment fragment;

    ResetConfirmListener(ResetConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // Nothing happens if the fragment is no longer attached to an activity.
        if (activity != null) {
            InfoDatabaseHelper.deleteDatabaseFile(activity);
            // commit writes synchronously, while the per-publication files below are cleared with
            // apply.
            activity.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().clear().commit();
            File file = new File(activity.getApplicationInfo().dataDir, "shared_prefs");
            if (file.isDirectory()) {
                // Clear every per-publication preference file ("pub.*.xml").
                for (String name : file.list()) {
                    if (name.startsWith("pub.") && name.endsWith(".xml")) {
                        // The preference name is the file name without .xml. Example: pub.abc.xml
                        // opens the preferences named pub.abc.
                        activity.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear().apply();
                    }
                }
            }

            Manifest.cachedInstance = null;
            Manifest.cachedSource = null;
            (new WebView(activity)).clearCache(true);
            FileUtils.deleteContents(activity.getExternalFilesDir(null));
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("packageName", activity.getPackageName());
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
