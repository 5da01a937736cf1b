/*
 * A retained fragment that starts one DownloadCompletionTask per finished download and hosts the
 * static helpers those tasks call. installUpdate swaps an unzipped publication into place, and
 * showError posts a dialog to the fragment's activity. appContext is set in onCreate and read by
 * the tasks, so onCreate must run before completeDownload. Tasks are kept in a synchronized list
 * so that onPause can cancel them.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.dalnotra.reader.util.FileUtils;

public final class DownloadFragment extends Fragment {
    /**
     * Shared with DownloadCompletionTask for strings and ModuleAssets; null until the first
     * onCreate.
     */
    static Context appContext = null;

    /**
     * Every task that completeDownload starts is added here, and onPause cancels each one in the
     * list.
     */
    private List tasks = Collections.synchronizedList(new ArrayList());

    // Unzips into "<dir>.new", moves the current install to "<dir>.old", then swaps the new one in.
    static void installUpdate(DownloadFragment fragment, File zipFile, File bookInstalledDir) throws ExtractException, RenameRollbackException, FileReplaceException {
        try {
            String installedPath = bookInstalledDir.getPath();

            String newCachePath = installedPath + ".new";
            String oldCachePath = installedPath + ".old";

            File oldDir = new File(oldCachePath);

            // Leftover .old and .new directories from an earlier attempt are removed first, so the
            // renames below target free names. If either removal fails, the method stops before
            // the installed copy is touched.
            if(oldDir.exists()) {
                if(!FileUtils.deleteRecursively(oldDir)) {
                    throw new FileReplaceException(fragment, "removing existing .old failed");
                }

            }

            File newDir = new File(newCachePath);

            if(newDir.exists()) {
                if(!FileUtils.deleteRecursively(newDir)) {
                    throw new FileReplaceException(fragment, "removing existing .new failed");
                }

            }

            try {
                // Only an IOException from unzip becomes ExtractException; at this point the
                // installed copy is still in place.
                FileUtils.unzip(zipFile, newDir);
            } catch(IOException err) {
                throw new ExtractException(fragment, "extracting zip file failed", err);
            }

            // Records whether there is an old copy to restore if the final rename fails; with
            // nothing installed yet, nothing is moved aside.
            boolean oldDirRenamed = false;
            if(bookInstalledDir.exists()) {
                oldDirRenamed = true;
                if(!bookInstalledDir.renameTo(oldDir)) {
                    throw new FileReplaceException(fragment, "rename to .old failed");
                }
            }

            // If .new cannot take the install name, the old copy is moved back and
            // FileReplaceException reports it. If moving back also fails, RenameRollbackException
            // reports it and the old copy stays at .old.
            if(!newDir.renameTo(new File(installedPath))) {
                if(oldDirRenamed) {
                    if(!oldDir.renameTo(bookInstalledDir)) {
                        throw new RenameRollbackException(fragment, "rename of .new failed; rename back of .old failed");
                    }

                }

                throw new FileReplaceException(fragment, "rename of .new failed");
            }

            // The result is ignored; any .old left behind is removed at the start of the next
            // install.
            FileUtils.deleteRecursively(oldDir);
        } catch(IOException ioe) {
            ioe.toString();

            // All three declared exceptions extend IOException, so they pass through this catch
            // and are rethrown unchanged.
            throw ioe;
        }
    }

    /**
     * Does nothing once the fragment has no activity; otherwise the dialog is built on the UI
     * thread, because callers run in the background.
     */
    static void showError(DownloadFragment fragment, String title, String message, String publicationCode, int version) {
        Activity activity = fragment.getActivity();

        if(activity != null) {
            activity.runOnUiThread(new ShowErrorRunnable(fragment, message, publicationCode, version, title));
        }
    }

    public final void completeDownload(long downloadId) {
        DownloadCompletionTask downloadTask = new DownloadCompletionTask(this);

        this.tasks.add(downloadTask);

        downloadTask.execute(new Long[] { Long.valueOf(downloadId) });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = BearApplication.getInstance();

        // Retained across configuration changes, so running tasks keep pointing at the same
        // fragment and list.
        setRetainInstance(true);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // cancel(true) sets the flag that extract checks only at its start, so a task already past
        // that check runs to the end.
        for(Object taskObject : this.tasks) {
            DownloadCompletionTask task = (DownloadCompletionTask) taskObject;
            task.cancel(true);
        }
    }
}
