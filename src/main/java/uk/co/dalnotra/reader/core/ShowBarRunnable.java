/*
 * Makes the activity's chapter details bar visible again when run.
 */
package uk.co.dalnotra.reader.core;

import android.view.View;

final class ShowBarRunnable implements Runnable
{
    final ReaderActivity activity;

    ShowBarRunnable(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // The counterpart of the INVISIBLE set by HideAnimatorListener.
        this.activity.chapterDetailsContainer.setVisibility(View.VISIBLE);
    }
}
