package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;

public class ImageRadioGroup extends LinearLayout {
    List items = new ArrayList();
    OnSelectionListener onItemSelectListener = null;
    int selectedIndex = 0;

    public ImageRadioGroup(Context context) {
        super(context);
    }

    public ImageRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageRadioGroup(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Rebuilds all children from items, one image per item. getIconRes() is used as the image
     * resource and getItem() as the view tag.
     */
    final void populateItems() {
        removeAllViews();
        for (RadioGroupAdapter radioGroupAdapter : (List<RadioGroupAdapter>) this.items) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(radioGroupAdapter.getIconRes());
            imageView.setTag(radioGroupAdapter.getItem());
            // -1 is MATCH_PARENT. Weight 1 gives each image an equal share of the row.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0f));
            imageView.setOnClickListener(new ImageRadioGroupClickListener(this));
            addView(imageView);
        }
        // The views are new, so the selection background has to be applied again.
        updateSelection();
    }

    final void updateSelection() {
        // Child i stands for item i. If selectedIndex is out of range, no child is highlighted.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (i == this.selectedIndex) {
                imageView.setBackgroundResource(R.color.navpaneSelected);
            } else {
                imageView.setBackgroundResource(R.color.navpane);
            }
        }
    }

    public void setItems(List list) {
        // selectedIndex is kept, so it may now point past the new list.
        this.items = list;
        populateItems();
    }

    public void setOnItemSelectListener(OnSelectionListener onSelectionListener) {
        this.onItemSelectListener = onSelectionListener;
    }
}
