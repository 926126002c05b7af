/*
 * A SeekBar that sizes its progress and indeterminate drawables to the padded content area when
 * they are set, and on a size change runs the superclass size handling in both indeterminate
 * modes.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass handling runs first with the opposite mode and then with the real one, so
		// drawables of both modes see the new size; the mode is restored before the second call
		// and ends as it started.
		boolean isIndeterminate = isIndeterminate();
		setIndeterminate(!isIndeterminate);
		super.onSizeChanged(w, h, oldw, oldh);
		setIndeterminate(isIndeterminate);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		// Width and height exclude padding; before the first layout getWidth() is 0, so the bounds
		// can be negative until onSizeChanged runs.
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
