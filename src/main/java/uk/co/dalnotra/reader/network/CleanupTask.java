package uk.co.dalnotra.reader.network;

import android.os.AsyncTask;

import uk.co.dalnotra.reader.core.Manifest;

/**
 * Fires one or more refresh calls once the background step finishes; the constructor flags choose
 * which ones.
 */
public final class CleanupTask extends AsyncTask {
   private Manifest publication;
   private boolean refreshCache;
   private boolean refreshNotes;
   private boolean refreshProgress;

   private CleanupTask(Manifest pub, boolean cache, boolean note, boolean progress) {
      publication = pub;
      refreshCache = cache;
      refreshNotes = note;
      refreshProgress = progress;
   }

   CleanupTask(Manifest pub, boolean cache, boolean note, boolean progress, byte marker) {
      this(pub, cache, note, progress);
   }

   @Override
   protected final Object doInBackground(Object[] objects) {
      return Boolean.valueOf(false);
   }

   @Override
   protected final void onPostExecute(Object success) {
      if(refreshCache) {
         DownloadNotificationGate.resetStartNotified();
      }

      if(refreshNotes) {
         DownloadNotificationGate.resetProgressNotified();
      }

      if(refreshProgress) {
         DownloadNotificationGate.resetCompleteNotified();
      }

   }
}
