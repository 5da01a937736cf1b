package uk.co.dalnotra.reader.database;

import android.database.Cursor;

/**
 * Reads the cursor's current row, so the cursor must already be positioned. count is the size of
 * the whole result, not just this row.
 */
public final class PerformanceSummary {
    public int count; // Number of matching records
    public int score; // Score for the latest record
    public int maxScore; // Maximum score

    public PerformanceSummary(Cursor cursor) {
        count = cursor.getCount();
        score = cursor.getInt(PerformanceColumn.SCORE.ordinal());
        maxScore = cursor.getInt(PerformanceColumn.MAX_SCORE.ordinal());
    }
}
