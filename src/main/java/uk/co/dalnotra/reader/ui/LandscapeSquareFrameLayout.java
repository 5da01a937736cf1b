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

    public LandscapeSquareFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LandscapeSquareFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Root view height minus the top of the visible frame, e.g. 1080 - 63 = 1017.
     */
    private int getActivityHeight() {
        View rootView = getRootView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rootView.getHeight() - rect.top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        // Children are only measured when a dimension is unconstrained
        if (mode == 0 || heightMode == 0) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = getChildAt(index);
                // 8 is View.GONE. Gone children do not count toward the size.
                if (childAt.getVisibility() != 8) {
                    measureChildWithMargins(childAt, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                    maxHeight = Math.max(maxHeight, childAt.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                    maxWidth = Math.max(maxWidth, childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
                }
            }
        }
        int height;
        // Mode 0 is UNSPECIFIED. In every branch the width is capped at the activity height, e.g.
        // an exact 1920 width becomes 1017.
        if (mode == 0 && heightMode == 0) {
            size = Math.min(maxWidth, getActivityHeight());
            height = maxHeight;
        } else if (heightMode == 0) {
            size = Math.min(size, getActivityHeight());
            height = maxHeight;
        } else if (mode == 0) {
            size = Math.min(maxWidth, getActivityHeight());
            height = heightSize;
        } else {
            size = Math.min(size, getActivityHeight());
            height = heightSize;
        }
        // Clamps negative results to 0 before building the specs.
        int max2 = Math.max(height, 0);
        int max3 = Math.max(size, 0);
        // 1073741824 is MeasureSpec.EXACTLY, so the children are laid out at exactly this width
        // and height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(max3, 1073741824), MeasureSpec.makeMeasureSpec(max2, 1073741824));
        if (Build.VERSION.SDK_INT < 16) {
            // 1 is LAYER_TYPE_SOFTWARE, applied only below API 16.
            setLayerType(1, null);
        }
    }
}
