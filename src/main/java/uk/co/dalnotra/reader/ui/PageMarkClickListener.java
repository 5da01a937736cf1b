/*
 * Click handler for the children of a PageMarkRadioGroup. It stores the clicked child's index as
 * the selection, reports the PagemarkType kept in that child's tag to the listener if one is set,
 * then redraws the group.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

import uk.co.dalnotra.reader.database.PagemarkType;

final class PageMarkClickListener implements android.view.View.OnClickListener {
    final PageMarkRadioGroup group;

    PageMarkClickListener(PageMarkRadioGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        group.selectedIndex = group.indexOfChild(view);
        if (group.onItemSelectListener != null) {
            // Every child's tag must be a PagemarkType, or this cast throws.
            group.onItemSelectListener.onMarkSelected((PagemarkType)group.getChildAt(group.selectedIndex).getTag());
        }
        group.updateSelection();
    }
}
