/*
 * onMeasure fits the video's width and height, taken from the public fields, into the space the
 * parent offers and shrinks one side to keep their ratio.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A surface that keeps the aspect ratio of the video it shows, as large as its bounds allow.
 */
public class AspectRatioSurfaceView extends SurfaceView {
    public int videoWidth;
    public int videoHeight;

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize falls back to the video size only when the spec is unspecified; otherwise
        // it takes the size from the spec.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Products are compared as longs to avoid int overflow; for example, 1920x1080 in
            // 1000x1000 gives 1920000 > 1080000, so height becomes 562.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
