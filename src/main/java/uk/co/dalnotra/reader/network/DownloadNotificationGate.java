package uk.co.dalnotra.reader.network;

import uk.co.dalnotra.reader.core.Manifest;

/**
 * Static flags record which stages (start, progress, complete) already have a CleanupTask pending,
 * so no second task is started for them.
 */
public final class DownloadNotificationGate
{
    static boolean startNotified = false;
    static boolean progressNotified = false;
    static boolean completeNotified = false;

    public static void notifyAll(Manifest manifest)
    {
        notifyFlagged(manifest, true, true, true);
    }

    /**
     * A task gets only the flags not already pending. For example, with startNotified true,
     * notifyAll starts a task for progress and complete only. If all three are pending, no task
     * starts.
     */
    private static void notifyFlagged(Manifest manifest, boolean start, boolean progress, boolean complete)
    {
        // only flags not already pending are passed on to a new task
        boolean cleanStart = start &  !startNotified;
        boolean cleanProgress = progress &  !progressNotified;
        boolean cleanComplete = complete & !completeNotified;
        startNotified |= cleanStart;
        progressNotified |= cleanProgress;
        completeNotified |= cleanComplete;
        if(cleanStart || cleanProgress || cleanComplete)
        {
            (new CleanupTask(manifest, cleanStart, cleanProgress, cleanComplete, (byte)0)).execute(new Void[0]);
        }
    }

    /**
     * Each reset clears one flag, so the next notify for that stage starts a new task. The resets
     * always return false.
     */
    static boolean resetStartNotified()
    {
        startNotified = false;
        return false;
    }

    public static void notifyStarted(Manifest manifest)
    {
        notifyFlagged(manifest, true, false, false);
    }

    static boolean resetProgressNotified()
    {
        progressNotified = false;
        return false;
    }

    public static void notifyProgress(Manifest manifest)
    {
        notifyFlagged(manifest, false, true, false);
    }

    static boolean resetCompleteNotified()
    {
        completeNotified = false;
        return false;
    }

    public static void notifyComplete(Manifest manifest)
    {
        notifyFlagged(manifest, false, false, true);
    }
}
