package uk.co.dalnotra.reader.ui;

import android.widget.TextView;

import uk.co.dalnotra.reader.core.Book;

/**
 * Optional for the activity; the fragment falls back to a no-op listener.
 */
public interface ContentsListener {
    public void onTitleBound(TextView titleView);
    public void onChapterChanged(Book book);
}
