/*
 * A FrameLayout whose width is never larger than the visible activity height. onMeasure takes any
 * unspecified dimension from its largest child plus margins and caps the width. It then hands both
 * sizes to FrameLayout as exact specs.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LandscapeSquareFrameLayout extends FrameLayout {
    public LandscapeSquareFrameLayout(Context context) {
        super(context);
    }

    public LandscapeSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandscapeSquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Root view height minus the top of the visible display frame; e.g. an 800 px root with the
     * frame starting at 50 gives 750.
     */
    private int getActivityHeight() {
        View rootView = getRootView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rootView.getHeight() - rect.top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        // Children are only measured when a dimension is unconstrained
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                // Gone children do not count toward the width.
                if (child.getVisibility() != View.GONE) {
                    // Children get the parent's own specs, so a child under an unspecified
                    // dimension reports the size it wants.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
                }
            }
        }
        // A known dimension is kept as given, and an unspecified one falls back to the children's
        // largest size, which is 0 if no child is visible.
        int height;
        // In every branch the width is capped at the activity height, e.g. an exact 1920 width
        // becomes 1017.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // Both unconstrained: e.g. a largest child of 900 by 400 with an activity height of
            // 750 gives 750 by 400.
            width = Math.min(maxWidth, getActivityHeight());
            height = maxHeight;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, getActivityHeight());
            height = maxHeight;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = Math.min(maxWidth, getActivityHeight());
            height = heightSize;
        } else {
            width = Math.min(width, getActivityHeight());
            height = heightSize;
        }
        // Clamps negative results to 0 before building the specs; the children are laid out at
        // exactly this width and height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        // Runs on every measure pass, so the layer type is set again each time the view is
        // measured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // A software layer, applied only below API 16.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }
}
