/*
 * A FrameLayout that settles its own width and height from the measure specs and then passes both
 * to FrameLayout as EXACTLY specs, so the children are measured inside that box. In every branch
 * the height ends up no larger than the width: a known width caps the height, and an unspecified
 * width grows to at least the height. AT_MOST specs are treated like EXACTLY, using their size
 * directly.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PortraitSquareFrameLayout extends FrameLayout
{
  public PortraitSquareFrameLayout(Context context)
  {
    super(context);
  }

  public PortraitSquareFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PortraitSquareFrameLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    int childWidth = 0;
    int height = 0;
    // an unspecified dimension falls back to the size of the children
    if ((widthMode == View.MeasureSpec.UNSPECIFIED) || (heightMode == View.MeasureSpec.UNSPECIFIED))
    {
      int count = getChildCount();
      for (int index = 0; index < count; index++)
      {
        View child = getChildAt(index);
        // GONE children take no space.
        if (child.getVisibility() != View.GONE)
        {
          measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)child.getLayoutParams();
          height = Math.max(height, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
          childWidth = Math.max(childWidth, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
        }
      }
    }
    // Example: children 120 wide and 200 tall give a width of 200 and a height of 200.
    if ((widthMode == View.MeasureSpec.UNSPECIFIED) && (heightMode == View.MeasureSpec.UNSPECIFIED))
    {
      width = Math.max(height, childWidth);
    }
    else if (heightMode == View.MeasureSpec.UNSPECIFIED)
    {
      // Example: a width of 300 and children 400 tall give a height of 300, so the frame is
      // square.
      height = Math.min(height, width);
    }
    else if (widthMode == View.MeasureSpec.UNSPECIFIED)
    {
      // Example: a spec height of 250 and children 100 wide give a width of 250 and a height of
      // 250.
      width = Math.max(childWidth, specHeight);
      height = specHeight;
    }
    else
    {
      // Example: 300 by 500 becomes 300 by 300, while 300 by 200 stays 300 by 200.
      height = Math.min(width, specHeight);
    }
    // Both sizes are clamped at zero before being passed on as exact specs.
    super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.max(height, 0), View.MeasureSpec.EXACTLY));
  }
}
