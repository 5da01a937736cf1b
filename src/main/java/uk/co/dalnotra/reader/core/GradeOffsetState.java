/*
 * Holds a process-wide flag telling whether the grade offset may have changed. saveGradeOffset
 * stores the offset under "grade-offset" and raises the flag only when the stored value differs.
 * markOffsetChanged always raises it, and consumeOffsetChange returns it and clears it, so each
 * change is reported once. The flag starts raised.
 */
package uk.co.dalnotra.reader.core;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public final class GradeOffsetState {
	private static boolean offsetChanged = true;

	public static void markOffsetChanged() {
		offsetChanged = true;
	}

	public static void saveGradeOffset(final Context context, final int gradeOffset) {
		final int maxGradeOffset = context.getResources().getInteger(R.integer.grade_semi_range);

        int value = gradeOffset;
		// Outside plus or minus grade_semi_range, the font scale offset is stored instead of the
		// given value.
		if((value < -maxGradeOffset) || (value > maxGradeOffset)) {
            value = ReaderPrefs.getFontScaleOffset(context);
        }
		final SharedPreferences prefs = context.getSharedPreferences("reader", Context.MODE_PRIVATE);
		boolean offsetChanged = false;
		if(ReaderPrefs.getGradeOffset(prefs, context) != value) {
			prefs.edit().putInt("grade-offset", value).apply();
			offsetChanged = true;
		}
		if(offsetChanged) {
            GradeOffsetState.offsetChanged = true;
        }
	}

	public static boolean consumeOffsetChange() {
		boolean result = false;
		if(GradeOffsetState.offsetChanged) {
			GradeOffsetState.offsetChanged = false;
			result = true;
		}
		return result;
	}
}
