package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import uk.co.dalnotra.elt.R;

/**
 * EditText that draws ruled lines behind its text.
 */
public class NoteEditorFragment$LinedEditText extends EditText
{
  private Rect bounds = new Rect();
  private Paint linePaint = new Paint();

  public NoteEditorFragment$LinedEditText(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.linePaint.setColor(getResources().getColor(R.color.noteLines));
  }

  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    // draw a ruled line under every text line, filling at least the visible height
    int i = getHeight() / getLineHeight();
    int j = getLineCount() > i ? getLineCount() : i;
    Rect localRect = this.bounds;
    Paint localPaint = this.linePaint;
    // Returns the baseline of the first line; each rule sits 1 pixel below a baseline.
    int k = getLineBounds(0, localRect);
    for (int m = 0; m < j; m++)
    {
      paramCanvas.drawLine(localRect.left, 1 + k, localRect.right, 1 + k, localPaint);
      k += getLineHeight();
    }
    // Drawn after the rules so the text paints over them.
    super.onDraw(paramCanvas);
  }
}
