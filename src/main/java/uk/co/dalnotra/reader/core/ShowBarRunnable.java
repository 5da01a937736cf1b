package uk.co.dalnotra.reader.core;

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
        // 0 is View.VISIBLE, the counterpart of the 4 set by HideAnimatorListener.
        this.activity.chapterDetailsContainer.setVisibility(0);
    }
}
