/*
 * Stand-in for the host's part of the system download manager under Robolectric: it fetches each
 * enqueued request's URI into its destination, marks the download successful (or failed) and
 * broadcasts ACTION_DOWNLOAD_COMPLETE, as the system would.
 */
package uk.co.dalnotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowDownloadManager;

public final class DownloadManagerHost {
    /** Completes every download enqueued so far; returns how many it completed. */
    public static int completeAll(Context context) throws Exception {
        return completeAll(context, null);
    }

    /**
     * The same, where each download gets the given bytes instead of what its URI holds (a
     * server's error page, a file cut short); null fetches the URI.
     */
    public static int completeAll(Context context, byte[] body) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int done = 0;
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            if (shadow.getRequest(id) == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            File target = new File(Uri.parse(String.valueOf(request.getDestination())).getPath());
            try {
                InputStream in = body != null ? new ByteArrayInputStream(body) : new URL(request.getUri().toString()).openStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (java.io.IOException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
    }
}
