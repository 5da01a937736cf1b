/*
 * Callbacks an activity receives from the contents fragment: the header's bound title view, and
 * each clicked chapter.
 */
package uk.co.dalnotra.reader.ui;

import android.widget.TextView;

import uk.co.dalnotra.reader.core.Chapter;

public interface ContentsListener {
    public void onTitleBound(TextView titleView);
    public void onChapterChanged(Chapter chapter);
}
