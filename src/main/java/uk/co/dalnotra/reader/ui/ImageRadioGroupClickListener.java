/*
 * Click handler shared by an ImageRadioGroup's children. It stores the clicked child's index as
 * the selection, hands that child's tag to the group's listener if one is set, and then lets the
 * group redraw its selection.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class ImageRadioGroupClickListener implements View.OnClickListener {

    final ImageRadioGroup group;

    ImageRadioGroupClickListener(ImageRadioGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(View selected) {
        group.selectedIndex = group.indexOfChild(selected);

        if (null != group.onItemSelectListener) {
            View child = group.getChildAt(group.selectedIndex);
            group.onItemSelectListener.onSelected(child.getTag());
        }

        group.updateSelection();
    }
}
