/*
 * A button that adds the custom highlighted drawable state when setHighlighted(true) is called, so
 * state-list drawables can style it.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.dalnotra.elt.R;

public class HighlightableButton extends OpenSansButton {
    private static final int[] HIGHLIGHTED_STATE_SET = {R.attr.state_highlighted};
    private boolean mIsHighlighted = false;

    public HighlightableButton(Context context) {
        super(context);
    }

    public HighlightableButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HighlightableButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for the highlighted state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.mIsHighlighted) {
            mergeDrawableStates(drawableState, HIGHLIGHTED_STATE_SET);
        }
        return drawableState;
    }

    public void setHighlighted(boolean highlighted) {
        this.mIsHighlighted = highlighted;
        // Recomputes the drawable state so the change shows without waiting for another state
        // change.
        refreshDrawableState();
    }
}
