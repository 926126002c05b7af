/*
 * Draws a ProgressBar turned by 90 degrees. Measuring and size changes pass width and height to
 * the base class swapped, drawing rotates the canvas, and setProgress stores the inverted value so
 * the fill runs the other way along the bar.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    private int width;
    private int height;

    private int oldWidth;
    private int oldHeight;

    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // width and height are swapped because the bar is drawn rotated
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        height = w;
        width = h;
        oldHeight = oldw;
        oldWidth = oldh;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // super measured with swapped specs, so its results are swapped back into this view's
        // dimensions.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(90);
        // After rotating 90 degrees, shifting by minus the view width moves the drawing back into
        // the view's bounds.
        canvas.translate(0, 0 - getWidth());
        super.onDraw(canvas);
        // Calling invalidate inside onDraw requests another draw after every draw.
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Stores max minus progress, so max 100 and progress 30 gives 70; any negative value gives
        // 0.
        if (progress >= 0) {
            super.setProgress(getMax() - progress);
        } else {
            super.setProgress(0);
        }

        // Replays the last size from the stored fields; the fields stay unchanged, and the same
        // swapped size reaches the base class again.
        onSizeChanged(height, width, oldHeight, oldWidth);
    }
}
