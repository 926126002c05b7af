/*
 * A ViewPager whose swiping can be switched off. While it is off, both touch handling and
 * interception return false, so the pager neither changes pages nor takes gestures away from its
 * children.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {


	private boolean isSwipingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.isSwipingEnabled) {
			return super.onTouchEvent(ev);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.isSwipingEnabled) {
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	/**
	 * 表示能够右滑屏幕切换
	 */
	public void setSwipingEnabled(boolean enabled) {
		this.isSwipingEnabled = enabled;
	}
}
