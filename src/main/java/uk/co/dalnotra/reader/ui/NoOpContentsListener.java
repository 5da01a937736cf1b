/*
 * Ignores both callbacks. The contents fragment uses it whenever no activity that implements
 * ContentsListener is attached.
 */
package uk.co.dalnotra.reader.ui;

import android.widget.TextView;

import uk.co.dalnotra.reader.core.Chapter;

final class NoOpContentsListener implements ContentsListener {
    @Override public void onTitleBound(TextView titleView) {
    }

    @Override public void onChapterChanged(Chapter chapter) {
    }
}
