/*
 * A ProgressBar that draws a centered text label over the bar. The text, color and size come from
 * XML attributes in setAttrs or from the setters, each of which requests a redraw with
 * postInvalidate. onDraw paints the label after the bar. A text size of 0 makes onDraw derive a
 * size from the view width and the text length.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.selnobex.res.AttrResources;

public class CustomProgressBar extends ProgressBar {

	/**
	 * Upper limit in pixels for the automatically computed size; an explicit textSize is not
	 * limited by it.
	 */
	private final float MAX_TEXT_SIZE = 30;

	private String text = "";

	private int textColor = Color.BLACK;

	private float textSize = 0;

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(attrs);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(attrs);
	}

	public CustomProgressBar(Context context) {
		super(context);
	}

	/**
	 * Index 0 holds the text, 1 the color (default black) and 2 the size in pixels (default 0,
	 * meaning automatic). recycle returns the TypedArray after reading.
	 */
	private void setAttrs(AttributeSet attrs) {

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					AttrResources.Styleable.CustomProgressBar, 0, 0);

			setText(typedArray.getString(0));

			setTextColor(typedArray.getColor(1, Color.BLACK));

			setTextSize(typedArray.getDimension(2, 0));

			typedArray.recycle();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		if (textSize == 0) {
			if (text.length() > 0) {
				// The automatic size shrinks as the text grows: a 300 px wide bar with 4
				// characters gives 300 / ((4 / 4.65 + 1) * 2) = 300 / 3.72, about 80.6, which is
				// then capped to 30.
				float fontSize = (float) (getWidth() / ((text.length() / 4.65 + 1) * 2));
				if (fontSize > MAX_TEXT_SIZE) {
					textPaint.setTextSize(MAX_TEXT_SIZE);
				} else {
					textPaint.setTextSize(fontSize);
				}
			}
		} else {
			textPaint.setTextSize(textSize);
		}
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Subtracting the center of the bounds centers the drawn glyphs rather than the baseline;
		// centerY is negative, so y moves the baseline below the middle by half the text height.
		int x = (getWidth() / 2) - textBounds.centerX();
		int y = (getHeight() / 2) - textBounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}

	public String getText() {
		return text;
	}

	/**
	 * Synchronized with onDraw. A null value is stored as the empty string so onDraw never reads
	 * null, and postInvalidate allows calls from any thread.
	 */
	public synchronized void setText(String text) {
		if (text != null) {
			this.text = text;
		} else {
			this.text = "";
		}
		postInvalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		// Bounds cover the content area inside the padding; before the first layout getWidth() and
		// getHeight() are 0, so these values come only from the padding.
		d.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		super.setProgressDrawable(d);
	}

	@Override
	public void setIndeterminateDrawable(Drawable d) {
		d.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		super.setIndeterminateDrawable(d);
	}
}
