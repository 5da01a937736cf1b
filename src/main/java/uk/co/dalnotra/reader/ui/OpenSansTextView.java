package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansTextView extends TextView
{
  public OpenSansTextView(Context paramContext)
  {
    super(paramContext);
  }

  public OpenSansTextView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public OpenSansTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Ignores the given typeface and uses the lighter OpenSans set: 1 regular, 2 light italic, 3
   * italic, anything else light.
   */
  @Override
  public void setTypeface(Typeface paramTypeface, int paramInt)
  {
    if (isInEditMode())
      return;
    if (paramInt == 1)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
    else if (paramInt == 3)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Italic.ttf"));
    else if (paramInt == 2)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-LightItalic.ttf"));
    else
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Light.ttf"));
  }
}
