/*
 * Recomputes a publication's average quiz percentage on an AsyncTask background thread and stores
 * it as the performanceMetric of the publication's Publication summary. For each chapter with a
 * quizId, it reads that quiz's newest performance row, turns it into a percentage, and averages
 * over the chapters that had a row.
 */
package uk.co.dalnotra.reader.database;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Collections;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;

final class PerformanceAverageTask extends AsyncTask {
    final Manifest publication;

    PerformanceAverageTask(Manifest publication) {
        this.publication = publication;
    }

    private Boolean computeAverage() {
        int count = 0;
        float totalPercentage = 0;

        for (Chapter chapter : Collections.unmodifiableList(publication.chapters)) {
            // Chapters with no quizId are skipped and do not count toward the average.
            if (chapter.quizId != null) {
                Cursor cursor = PerformanceDao.getInstance().rawQuery(
                        PerformanceDao.selectSql() +
                                " WHERE " + PerformanceColumn.PUBLICATION_CODE.toString() + " = ?" +
                                " AND " + PerformanceColumn.QUIZ_ID.toString() + " = ?" +
                                " ORDER BY " + PerformanceColumn.ID.toString() + " DESC" + // Use most recent record only
                                " LIMIT 1",
                        new String[]{publication.publicationCode, chapter.quizId}
                );
                try {
                    if (cursor.moveToNext()) {
                        count++;
                        PerformanceRecord record = PerformanceDao.readRecord(cursor);
                        // For example, score 7 of maxScore 10 adds 70.0.
                        totalPercentage += 100.0f * record.score / record.maxScore;
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        // With no scored chapters, the stored metric is left unchanged.
        if (count > 0) {
            // The cast applies to totalPercentage before the division, so 70.0 and 55.0 over two
            // chapters give 125 / 2 = 62.
            int average = (int) totalPercentage / count;
            // If no summary row is found for the code, nothing is written.
            Publication summary = PublicationStore.findByCode(publication.publicationCode);
            if (summary != null) {
                summary.performanceMetric = average;
                PublicationStore.update(summary);
            }
        }

        return true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return computeAverage();
    }
}
