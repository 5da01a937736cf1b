/*
 * A Button whose two-argument setTypeface ignores the typeface passed in and applies an OpenSans
 * face loaded from assets through TypefaceCache, chosen by the style flag alone.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class OpenSansButton extends Button
{
  public OpenSansButton(Context context)
  {
    super(context);
  }

  public OpenSansButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public OpenSansButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Ignores the given typeface and maps the style to the OpenSans asset of the same
   * style, anything else regular.
   */
  @Override
  public void setTypeface(Typeface typeface, int style)
  {
    // In the layout editor the call does nothing, so no asset font is loaded for previews.
    if (isInEditMode())
      return;
    // Styles are compared for equality with the three constants. Typeface.NORMAL (0), and any
    // other value, therefore gets the regular file.
    if (style == Typeface.BOLD)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
    else if (style == Typeface.BOLD_ITALIC)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-BoldItalic.ttf"));
    else if (style == Typeface.ITALIC)
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Italic.ttf"));
    else
      super.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
  }
}
