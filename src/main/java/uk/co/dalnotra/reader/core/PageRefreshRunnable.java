/*
 * Syncs everything listed in the current publication's manifest, then posts itself back to the
 * activity's handler.
 */
package uk.co.dalnotra.reader.core;

import uk.co.dalnotra.reader.network.SyncGate;

final class PageRefreshRunnable implements Runnable
{
    // Reschedules itself every five minutes in the activity handler
    final ReaderActivity activity;

    PageRefreshRunnable(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        SyncGate.syncAll(Manifest.open(this.activity.getAssetSource()));
        // Posted after syncAll returns, so the 300000 ms delay counts from that return.
        this.activity.handler.postDelayed(this, 300000L);
    }
}
