/*
 * An EditText that draws a horizontal rule under each text line, in a colour read from resources
 * in the constructor. The rules keep going down to the bottom of the view even when the text has
 * fewer lines than fit.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import uk.co.dalnotra.elt.R;

public class NoteEditorFragment$LinedEditText extends EditText
{
  private Rect bounds = new Rect();
  private Paint linePaint = new Paint();

  public NoteEditorFragment$LinedEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.linePaint.setColor(getResources().getColor(R.color.noteLines));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // draw a ruled line under every text line, filling at least the visible height
    int visibleLines = getHeight() / getLineHeight();
    // Example: a height of 400 and a line height of 40 gives 10 visible lines, so 3 lines of text
    // still get 10 rules, while 14 lines of text get 14.
    int lines = getLineCount() > visibleLines ? getLineCount() : visibleLines;
    int baseline = getLineBounds(0, this.bounds);
    for (int line = 0; line < lines; line++)
    {
      canvas.drawLine(this.bounds.left, 1 + baseline, this.bounds.right, 1 + baseline, this.linePaint);
      baseline += getLineHeight();
    }
    // The superclass draws after the rules, so the text is painted over them.
    super.onDraw(canvas);
  }
}
