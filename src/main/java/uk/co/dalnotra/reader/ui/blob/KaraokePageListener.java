/*
 * On each page change, shows play/pause and restart only before the answer page, marks the task
 * done on the last page and forwards the position.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.support.v4.view.ViewPager;
import android.view.View;

import uk.co.dalnotra.elt.R;

final class KaraokePageListener extends ViewPager.SimpleOnPageChangeListener {
    final BlobKaraokeActivity activity;

    KaraokePageListener(BlobKaraokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        View playPauseButton = this.activity.findViewById(R.id.blob_btn_playpause);
        View restartButton = this.activity.findViewById(R.id.blob_btn_restart);
        // An answerPageIndex of -1 means no answer page, so buttons show everywhere; with index 3,
        // pages 0–2 show them.
        if (this.activity.answerPageIndex == -1 || position < this.activity.answerPageIndex) {
            playPauseButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.GONE);
        }
        if (position == this.activity.pages.size() - 1) {
            this.activity.markTaskDone();
        }
        this.activity.selectPosition(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
