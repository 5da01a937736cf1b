/*
 * A TextView whose two-argument setTypeface ignores the typeface passed in and applies an OpenSans
 * face loaded from assets through TypefaceCache, chosen by the style flag.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansTextView extends TextView
{
  public OpenSansTextView(Context context)
  {
    super(context);
  }

  public OpenSansTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public OpenSansTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Ignores the given typeface and uses the lighter OpenSans set: bold gives regular, italic light
   * italic, bold italic italic, anything else light.
   */
  @Override
  public void setTypeface(Typeface typeface, int style)
  {
    // In the layout editor the call does nothing, so no asset font is loaded for previews.
    if (isInEditMode())
      return;
    // For every style this picks a face one step lighter than OpenSansButton does, for example
    // regular instead of bold, so these views look lighter than the buttons.
    if (style == Typeface.BOLD)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
    else if (style == Typeface.BOLD_ITALIC)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Italic.ttf"));
    else if (style == Typeface.ITALIC)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-LightItalic.ttf"));
    else
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Light.ttf"));
  }
}
