/*
 * Saves the text grade offset picked in the settings dialog against the fragment's activity. The
 * selected value must be an Integer, or the cast throws.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.GradeOffsetState;

final class FontSizeSelectListener implements OnSelectionListener {
    final SettingsDialogFragment fragment;

    FontSizeSelectListener(SettingsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelected(Object value) {
		GradeOffsetState.saveGradeOffset(fragment.getActivity(), (Integer)value);
    }
}
