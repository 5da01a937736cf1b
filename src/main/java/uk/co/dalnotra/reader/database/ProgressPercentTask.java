/*
 * Recomputes a publication's completion percentage on an AsyncTask background thread from its
 * count of progress rows, and stores it as the progressMetric of its Publication summary.
 */
package uk.co.dalnotra.reader.database;

import android.database.Cursor;
import android.os.AsyncTask;

import uk.co.dalnotra.reader.core.Manifest;

final class ProgressPercentTask extends AsyncTask {
    final Manifest publication;

    ProgressPercentTask(Manifest publication) {
        this.publication = publication;
    }

    private Boolean computeCompletionPercent() {
        int percent = 0;
        int taskCount = publication.taskCount;

        // A taskCount of zero or less skips all work and leaves the stored metric unchanged.
        if (taskCount > 0) {
            int completeCount = 0;
            // Every progress row for the publication is counted, whatever its is_completed value.
            Cursor cursor = ProgressDao.getInstance().rawQuery(
                    "SELECT COUNT(*) FROM progress WHERE " + ProgressColumn.PUBLICATION_CODE.toString() + " = ? ",
                    new String[]{publication.publicationCode}
            );
            try {
                if (cursor.moveToFirst()) {
                    completeCount = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }

            // For example, 3 rows and 8 tasks give 300 / 8 = 37.5, truncated to 37.
            percent = (int) ((float) completeCount * 100.0f / (float) taskCount);
            Publication summary = PublicationStore.findByCode(publication.publicationCode);
            if (summary != null) {
                summary.progressMetric = percent;
                PublicationStore.update(summary);
            }
        }
        return true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return computeCompletionPercent();
    }
}
