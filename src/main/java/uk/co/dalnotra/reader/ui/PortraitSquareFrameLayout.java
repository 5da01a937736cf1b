package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame whose measured height never exceeds its width.
 */
public class PortraitSquareFrameLayout extends FrameLayout
{
  public PortraitSquareFrameLayout(Context paramContext)
  {
    super(paramContext);
  }

  public PortraitSquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public PortraitSquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // Mode 0 is UNSPECIFIED; 1073741824 below is EXACTLY.
    int i = View.MeasureSpec.getMode(paramInt1);
    int j = View.MeasureSpec.getSize(paramInt1);
    int k = View.MeasureSpec.getMode(paramInt2);
    int m = View.MeasureSpec.getSize(paramInt2);
    int n = 0;
    int i1 = 0;
    // an unspecified dimension falls back to the size of the children
    if ((i == 0) || (k == 0))
    {
      int i4 = getChildCount();
      for (int i5 = 0; i5 < i4; i5++)
      {
        View localView = getChildAt(i5);
        // Visibility 8 is GONE; such children take no space.
        if (localView.getVisibility() != 8)
        {
          measureChildWithMargins(localView, paramInt1, 0, paramInt2, 0);
          FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)localView.getLayoutParams();
          i1 = Math.max(i1, localView.getMeasuredHeight() + localLayoutParams.topMargin + localLayoutParams.bottomMargin);
          int i2 = localView.getMeasuredWidth() + localLayoutParams.leftMargin;
          n = Math.max(n, i2 + localLayoutParams.rightMargin);
        }
      }
    }
    // Both unspecified: width = max(child height, child width), height = child height.
    if ((i == 0) && (k == 0))
    {
      j = Math.max(i1, n);
    }
    else if (k == 0)
    {
      // Height unspecified: children's height capped at width. Example: width 300, children 500
      // tall gives height 300.
      i1 = Math.min(i1, j);
    }
    else if (i == 0)
    {
      // Width unspecified: height keeps its given size and width grows to at least that height.
      j = Math.max(n, m);
      i1 = m;
    }
    else
    {
      // Both given, e.g. 400 × 600: height becomes 400, a square.
      i1 = Math.min(j, m);
    }
    // Both sizes are clamped to 0 or more before being passed as EXACTLY.
    int i3 = Math.max(i1, 0);
    super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.max(j, 0), 1073741824), View.MeasureSpec.makeMeasureSpec(i3, 1073741824));
  }
}
