/*
 * SyncGate's syncFlagged builds it after marking the chosen kinds pending, then runs it. The
 * background step does no work and returns false. onPostExecute, which AsyncTask runs on the main
 * thread, then releases those kinds.
 */
package uk.co.dalnotra.reader.network;

import android.os.AsyncTask;

import uk.co.dalnotra.reader.core.Manifest;

/**
 * Clears the pending flags of its kinds of record once the background step finishes; the
 * constructor flags choose which ones.
 */
public final class SyncTask extends AsyncTask {
   private Manifest publication;
   private boolean syncProgress;
   private boolean syncSelfEvaluations;
   private boolean syncScores;

   private SyncTask(Manifest pub, boolean progress, boolean selfEvaluations, boolean scores) {
      publication = pub;
      syncProgress = progress;
      syncSelfEvaluations = selfEvaluations;
      syncScores = scores;
   }

   /**
    * The byte is ignored; this package-visible constructor only forwards to the private one.
    */
   SyncTask(Manifest pub, boolean progress, boolean selfEvaluations, boolean scores, byte marker) {
      this(pub, progress, selfEvaluations, scores);
   }

   @Override
   protected final Object doInBackground(Object[] objects) {
      // Always Boolean false, and onPostExecute does not read the value it receives.
      return Boolean.valueOf(false);
   }

   @Override
   protected final void onPostExecute(Object success) {
      // Only the kinds this task was given are cleared, so kinds held by another task stay
      // pending.
      if(syncProgress) {
         SyncGate.clearProgressPending();
      }

      if(syncSelfEvaluations) {
         SyncGate.clearSelfEvaluationsPending();
      }

      if(syncScores) {
         SyncGate.clearScoresPending();
      }

   }
}
