package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class OpenSansButton extends Button
{
  public OpenSansButton(Context paramContext)
  {
    super(paramContext);
  }

  public OpenSansButton(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public OpenSansButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Ignores the given typeface and maps the style to an OpenSans asset: 1 bold, 2 italic, 3
   * bold-italic, anything else regular.
   */
  @Override
  public void setTypeface(Typeface paramTypeface, int paramInt)
  {
    // In the layout editor no typeface is set, so asset fonts are not loaded there.
    if (isInEditMode())
      return;
    if (paramInt == 1)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
    else if (paramInt == 3)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-BoldItalic.ttf"));
    else if (paramInt == 2)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Italic.ttf"));
    else
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
  }
}
