/*
 * A ViewPager that offers Gallery-style calls (setSelection, getSelectedItem, setSpacing) and
 * reports single taps as clicks. Every touch event, whether intercepted or handled, is also fed to
 * a GestureDetector. A confirmed single tap from the detector calls the listener stored by
 * setOnClickListener, while swipes still page as usual.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnobex.seagatemedia.ui.adapters.GalleryPagerAdapter;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public class CustomFragmentGallery extends ViewPager {

	private static final String LOG_TAG = "CustomFragmentGallery";
	//进行手势的探测
	private GestureDetector tapGestureDetector;

	/**
	 * Set only through the overridden setOnClickListener; onSingleTapConfirmed calls it directly.
	 */
	private View.OnClickListener mClickListener;

	public CustomFragmentGallery(Context context) {
		super(context);
		tapGestureDetector = new GestureDetector(context, new TapGestureListener());
	}

	public CustomFragmentGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapGestureDetector = new GestureDetector(context, new TapGestureListener());
	}

	public void setGalleryAdapter(GalleryPagerAdapter adapter) {
		super.setAdapter(adapter);
	}


	@Override
	public GalleryPagerAdapter getAdapter() {
		// Returns null when no adapter is set; the cast holds when the adapter came from
		// setGalleryAdapter.
		if (super.getAdapter() != null)
			return (GalleryPagerAdapter) super.getAdapter();
		else
			return null;
	}



	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		//判断是发生touch事件，需要再这里加上手势探测，否则不能根据现在的手势是onTouch还是onSwipe回到切换
		//如果是单击的touch，则会触发TapGestureListener中的onSingleTapConfirmed(e);
		tapGestureDetector.onTouchEvent(ev);

		// Exceptions thrown by the superclass's interception are caught and reported as not
		// intercepting, so the gesture stays with the child page.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The detector is fed here as well because, once the pager intercepts, later events of the
		// gesture arrive here instead of in onInterceptTouchEvent.
		tapGestureDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev);
	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Called only after the detector rules out a double tap.
			mClickListener.onClick(CustomFragmentGallery.this);
			return super.onSingleTapConfirmed(e);
		}
	}

	public void setSelection(int position) {
		setCurrentItem(position);
	}

	public void setSelection(int position, boolean smooth) {
		setCurrentItem(position, smooth);
	}

	public int getSelectedItemPosition() {
		return getCurrentItem();
	}

	public FileEntry getSelectedItem() {
		if (getAdapter() != null) {
			return getAdapter().getItemAt(getCurrentItem());
		}

		return null;
	}

	public View getSelectedView() {
		return null;
	}

	public void setSpacing(int dimensionPixelOffset) {
		setPageMargin(dimensionPixelOffset);
	}

	/**
	 * Overrides View's method so the listener is driven by the tap detector instead of View's own
	 * click handling.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}
}
