package uk.co.dalnotra.reader.network;

import uk.co.dalnotra.reader.core.Manifest;

/**
 * Static flags record which kinds of record (progress, self-evaluations, scores) already have a
 * SyncTask pending, so no second task is started for them.
 */
public final class SyncGate
{
    static boolean progressPending = false;
    static boolean selfEvaluationsPending = false;
    static boolean scoresPending = false;

    public static void syncAll(Manifest manifest)
    {
        syncFlagged(manifest, true, true, true);
    }

    /**
     * A task gets only the flags not already pending. For example, with progressPending true,
     * syncAll starts a task for self-evaluations and scores only. If all three are pending, no task
     * starts.
     */
    private static void syncFlagged(Manifest manifest, boolean progress, boolean selfEvaluations, boolean scores)
    {
        // only flags not already pending are passed on to a new task
        boolean newProgress = progress &  !progressPending;
        boolean newSelfEvaluations = selfEvaluations &  !selfEvaluationsPending;
        boolean newScores = scores & !scoresPending;
        progressPending |= newProgress;
        selfEvaluationsPending |= newSelfEvaluations;
        scoresPending |= newScores;
        if(newProgress || newSelfEvaluations || newScores)
        {
            (new SyncTask(manifest, newProgress, newSelfEvaluations, newScores, (byte)0)).execute(new Void[0]);
        }
    }

    /**
     * Each clear method clears one flag, so the next sync of that kind starts a new task. They
     * always return false.
     */
    static boolean clearProgressPending()
    {
        progressPending = false;
        return false;
    }

    public static void syncProgress(Manifest manifest)
    {
        syncFlagged(manifest, true, false, false);
    }

    static boolean clearSelfEvaluationsPending()
    {
        selfEvaluationsPending = false;
        return false;
    }

    public static void syncSelfEvaluations(Manifest manifest)
    {
        syncFlagged(manifest, false, true, false);
    }

    static boolean clearScoresPending()
    {
        scoresPending = false;
        return false;
    }

    public static void syncScores(Manifest manifest)
    {
        syncFlagged(manifest, false, false, true);
    }
}
