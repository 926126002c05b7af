/*
 * Draws a draggable handle with a section bubble beside a RecyclerView and keeps the two in step.
 * List scrolls reach onScrollListener, which places the handle from the list's scroll offset,
 * range and extent, shows the scroller and schedules auto-hide. Dragging runs the other way,
 * mapping the finger's y to an item position to scroll to. A HEADER item's title at the target
 * position becomes the bubble text, and grabbing or releasing the handle widens or narrows it with
 * ExpandAnimation. setRecyclerView must be called before positions or touches can be handled.
 */
package com.selnobex.seagatemedia.ui.views.fastscroller;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.fastscroller.util.DateSectionProcessor;
import com.selnobex.seagatemedia.ui.views.fastscroller.util.FastScrollerTouchCallback;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public class FastScroller extends FrameLayout {
	/**
	 * These hold dimension resource ids, not pixel sizes; they are resolved with getDimension each
	 * time the handle animates.
	 */
	private static final int HANDLE_COMPACT_SIZE = R.dimen.fastscroller_knob_width;
	private static final int HANDLE_EXPANDED_SIZE = R.dimen.fastscroller_knob_expanded_width;
	private static final int HANDLE_EXPAND_ANIM_DURATION = 100; // in Milliseconds

	/**
	 * Pixels by which the list has shrunk since its last height, subtracted from touch y in
	 * onTouchEvent.
	 */
	private int filterOffset;

	/**
	 * If true, the scroller is always shown and never auto-hidden.
	 * If false, the scroller is shown while scrolling and hidden again after
	 * {@code AUTO_HIDE_SCROLLER_TIMEOUT_MILLIS}.
	 */
	private boolean fastScrollAlwaysVisible = false;
	private static final int AUTO_HIDE_SCROLLER_TIMEOUT_MILLIS = 1500;

	private View scrollHandleContainer;
	private View handle;
	private TextView bubble;
	private Context mContext;

	/**
	 * Screen y of the list's top, so raw touch y minus this gives y within the list.
	 */
	private float knobYOffset;
	private boolean isGrabbingHandle;
	/**
	 * Last list height seen; layout changes compare against it to set filterOffset, and each
	 * scroll refreshes it.
	 */
	private int savedHeight;

	private Runnable autoHideProcessRunnable;

	/**
	 * Raw title of the last header found, shown in the bubble when the expand animation ends.
	 */
	private String indicatorText;

	private View knob;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private FastScrollerTouchCallback callback;

	public FastScroller(Context context) {
		this(context, null);
	}

	public FastScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Attaches the fastscroller layout as this view's children; the lookups below need its
		// ids.
		inflater.inflate(R.layout.fastscroller, this, true);
		bubble = (TextView) findViewById(R.id.indicator_text);
		handle = findViewById(R.id.scroll_handle);
		knob = findViewById(R.id.knob);
		scrollHandleContainer = findViewById(R.id.scroll_handle_container);
		filterOffset = 0;
	}

	public void setRecyclerView(final RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(onScrollListener);

		/*
		 * On layout changes (e.g. when the keyboard appears), store the difference between the
		 * previous and the current recycler view height as an offset for touch positions, and
		 * record the on-screen top of the recycler view.
		 */
		this.recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
			                           int bottom, int oldLeft, int oldTop, int oldRight,
			                           int oldBottom) {
				// The layout manager is captured here, so it stays null until the list has gone
				// through a layout change.
				layoutManager = recyclerView.getLayoutManager();
				if (recyclerView.getHeight() != savedHeight) {
					// The offset is how much the list shrank, e.g. a height going from 1000 to 600
					// gives 400, and growing back gives 0.
					filterOffset = savedHeight > recyclerView.getHeight() ? savedHeight - recyclerView
							.getHeight() : 0;
					savedHeight = recyclerView.getHeight();
				}
				int[] loc = new int[2];
				recyclerView.getLocationOnScreen(loc);
				knobYOffset = loc[1];
			}
		});

		//Position the scroller once the list is about to be drawn for the first time
		this.recyclerView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed on its first call, so this listener positions the scroller only
						// once; later moves come from scroll events.
						recyclerView.getViewTreeObserver()
						        .removeOnPreDrawListener(this);
						// Skipped during a drag so the finger's position is not overwritten.
						if (bubble != null && !isGrabbingHandle) {
							onDataUpdated();
						}
						return true;
					}
				});
	}

	public void setOnTouchCallback(FastScrollerTouchCallback callback) {
		this.callback = callback;
	}

	public boolean isTouchingHandle() {
		return isGrabbingHandle;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Created on each attach; scheduleAutoHideScrollerProcess posts it and
		// cancelAutoHideScrollerProcess removes it.
		autoHideProcessRunnable = new Runnable() {
			@Override
			public void run() {
				hideWithAnimation();
			}
		};

		if (recyclerView != null) {
			// Removing first keeps the listener from being registered twice when setRecyclerView
			// already added it.
			recyclerView.removeOnScrollListener(onScrollListener);
			recyclerView.addOnScrollListener(onScrollListener);
		}

		// Start hidden unless the scroller is always visible.
		if (!isFastScrollAlwaysVisible()) {
			hide();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Stops ancestors from intercepting the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Touches left of the handle's untranslated x are not claimed, so the gesture goes
				// elsewhere.
				if (event.getX() < handle.getX() - ViewCompat.getTranslationX(handle)) {
					return false;
				}
				handle.setSelected(true);
				// No break: a down on the handle falls through to the move case so the list jumps
				// to the touch point at once.
				setIsGrabbingHandle(true);
			case MotionEvent.ACTION_MOVE:
				// Converts raw screen y to y within the list; e.g. raw 700 with the list top at
				// 100 and no offset gives 600.
				final float y = event.getRawY() - knobYOffset - filterOffset;
				setRecyclerViewPosition(y);
				setBubbleAndHandlePosition(y);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handle.setSelected(false);
				setIsGrabbingHandle(false);
				return true;
		}
		// Other actions fall back to FrameLayout's default handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (recyclerView != null) {
			recyclerView.removeOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Listens to scroll events - when the recycler view is scrolled, then the bubble and handler
	 * will be scrolled along with it but when scroller is used, then view will be scrolled along
	 * with the scroller.
	 */
	private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView rv, int dx, int dy) {
			// During a drag the scroll comes from the drag itself, and setRecyclerViewPosition
			// already updates the bubble.
			if (scrollHandleContainer == null || isGrabbingHandle) {
				return;
			}

			// Refreshing the height here means the next layout change sees a difference only if
			// the list was resized.
			savedHeight = rv.getHeight();
			onDataUpdated();

			/*
			 * RecyclerView can also be scrolled programmatically and hence scroller needs
			 * to be displayed accordingly
			 */
			if (!isFastScrollAlwaysVisible()) {
				showWithAnimation();
				// Hide the scroller again after a timeout unless the handle is being held.
				if (!isGrabbingHandle) {
					scheduleAutoHideScrollerProcess();
				}
			}

			if (rv != null) {
				RecyclerView.LayoutManager rvlayoutManager = rv.getLayoutManager();
				int position = 0;
				if (rvlayoutManager != null) {
					// GridLayoutManager extends LinearLayoutManager, so both branches call the
					// same method; the manager must be a LinearLayoutManager or subclass for the
					// cast to hold.
					if (rvlayoutManager instanceof GridLayoutManager) {
						position = ((GridLayoutManager) rvlayoutManager).findFirstVisibleItemPosition();
					} else {
						position = ((LinearLayoutManager) rvlayoutManager).findFirstVisibleItemPosition();
					}
					updateBubbleText(position);
				}
			}
		}
	};

	private void setRecyclerViewPosition(float y) {
		if (recyclerView == null) {
			return;
		}
		int itemCount = recyclerView.getAdapter().getItemCount();
		float proportion;
		// A y of exactly 0 maps to the first item without dividing.
		if (y == 0) {
			proportion = 0f;
		} else {
			proportion = y / (float) recyclerView.getHeight();
		}
		// Clamped so touches above or below the list map to the first or last item.
		if (proportion < 0) {
			proportion = 0;
		} else if (proportion > 1) {
			proportion = 1;
		}
		// E.g. y 300 in a 600 px list of 50 items gives proportion 0.5 and target 25; proportion 1
		// gives 50, which is clamped to 49.
		int targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * itemCount));

		//Update recycler view
		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) layoutManager).scrollToPositionWithOffset(
					targetPos, 0);
		} else {
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(
					targetPos, 0);
		}
		// The bubble is updated here because onScrolled returns early while the handle is grabbed.
		updateBubbleText(targetPos);
	}

	private void updateBubbleText(int targetPos) {
		//update bubble text if the item at the position is a section header.
		if (bubble == null) {
			return;
		}
		// Only header rows carry section text; other positions keep the previous indicator text.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();

		// Bounds are checked before getItemViewType, so out-of-range positions leave the text
		// unchanged.
		if (adapter != null && targetPos < adapter.getItemCount() && targetPos >= 0
				    && adapter.getItemViewType(targetPos) == BaseListAdapter.ItemType.HEADER.ordinal()
				    && adapter instanceof BaseListAdapter) {
			Object item = ((BaseListAdapter) adapter).getItem(targetPos);

			if (item instanceof FileEntry) {
				String title = ((FileEntry) ((BaseListAdapter) adapter).getItem(targetPos)).getTitle();
				// The bubble text changes only while it is visible, but indicatorText is always
				// stored so the expand animation can show it later.
				if (bubble.getVisibility() == View.VISIBLE) {
					bubble.setText(DateSectionProcessor.processDate(title, mContext));
				}
				indicatorText = title;
			}
		}
	}

	private static int getValueInRange(int min, int max, int value) {
		// Clamps value into [min, max]; e.g. (0, 49, 50) gives 49 and (0, 49, -3) gives 0.
		return Math.min(Math.max(min, value), max);
	}

	private void setBubbleAndHandlePosition(float y) {
		final int handleHeight = handle.getHeight();

		// Moves the whole scroller so its centre sits at y, kept inside the list; e.g. y 400 with
		// a 60 px handle sets 370, and y 10 clamps to 0.
		setY(getValueInRange(0, recyclerView.getHeight() - handleHeight, (int) (y - handleHeight / 2)));
	}

	public void onDataUpdated() {
		if (recyclerView == null) {
			return;
		}
		// Offset runs from 0 to range minus extent, so proportion is the fraction scrolled, from 0
		// at the top to 1 at the bottom.
		int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
		int verticalScrollRange = recyclerView.computeVerticalScrollRange();
		int verticalScrollExtent = recyclerView.computeVerticalScrollExtent();
		float proportion = (float) verticalScrollOffset
				                   / (float) (verticalScrollRange - verticalScrollExtent);
		// A zero offset forces proportion 0, which avoids NaN when range minus extent is also 0.
		// Otherwise, offset 600 of range 2000 with extent 800 in an 800 px list places the handle
		// at y 400.
		if (verticalScrollOffset == 0) {
			proportion = 0;
		}
		setBubbleAndHandlePosition(recyclerView.getHeight() * proportion);
	}

	/**
	 * This method is used to convert DP to Pixel(dimension). The Ratio of DP to
	 * Pixel is given by the screen density divided by 160.
	 *
	 * @param dp
	 *            - Denotes density independent pixel.
	 * @param context
	 * @return - the size in pixels.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// E.g. 8 dp at densityDpi 320 gives 16 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Return true if the Fast Scroller is always visible.
	 *
	 * @return boolean
	 */
	public boolean isFastScrollAlwaysVisible() {
		return fastScrollAlwaysVisible;
	}

	/**
	 * Set if the Fast Scroller should be always visible. If shown this will not
	 * be hidden.
	 */
	public void setFastScrollAlwaysVisible(boolean fastScrollAlwaysVisible) {
		// Repeating the current value does nothing, so show or cancel runs only on a real change.
		if (this.fastScrollAlwaysVisible == fastScrollAlwaysVisible) {
			return;
		}
		this.fastScrollAlwaysVisible = fastScrollAlwaysVisible;
		if (isFastScrollAlwaysVisible()) {
			// Shown at once without animation; show also cancels any pending hide.
			show();
		} else {
			// Turning the flag off does not hide the scroller; it only drops a pending hide, and
			// the next scroll or release schedules another.
			cancelAutoHideScrollerProcess();
		}
	}

	/**
	 * Schedule a process to hide the scroller after a timeout period.
	 * If the scroller is always visible, then don't schedule the hide process.
	 */
	private void scheduleAutoHideScrollerProcess() {
		// Cancelling first means each call restarts the 1500 ms timer instead of stacking a second
		// hide.
		cancelAutoHideScrollerProcess();
		if (!isFastScrollAlwaysVisible()) {
			postDelayed(autoHideProcessRunnable, AUTO_HIDE_SCROLLER_TIMEOUT_MILLIS);
		}
	}

	/** Cancel the process to hide the scroller. */
	private void cancelAutoHideScrollerProcess() {
		removeCallbacks(autoHideProcessRunnable);
	}

	private void show() {
		cancelAutoHideScrollerProcess();

		if (getAnimation() != null) {
			getAnimation().cancel();
		}

		ViewCompat.setTranslationX(this, 0);
		// setY works through translationY, so this undoes the position set by
		// setBubbleAndHandlePosition until the next update.
		ViewCompat.setTranslationY(this, 0);

		setVisibility(View.VISIBLE);
	}

	private void hide() {
		cancelAutoHideScrollerProcess();
		if (getAnimation() != null) {
			getAnimation().cancel();
		}
		// INVISIBLE rather than GONE keeps the scroller's space in the layout.
		setVisibility(View.INVISIBLE);
	}

	private static final int CURRENT_ANIMATION_NONE = 0;
	private static final int CURRENT_ANIMATION_SHOW = 1;
	private static final int CURRENT_ANIMATION_HIDE = 2;

	private int currentAnimationType = CURRENT_ANIMATION_NONE;

	private void showWithAnimation() {
		// The type check stops a running show from restarting; the visibility check skips
		// animating a scroller that is already shown.
		if (currentAnimationType == CURRENT_ANIMATION_SHOW
				    || getVisibility() == View.VISIBLE) {
			return;
		}

		cancelAutoHideScrollerProcess();
		if (getAnimation() != null) {
			getAnimation().cancel();
		}

		Animation show = loadShowAnimation();
		if (show != null) {
			show.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Made visible when the slide starts so the animation can be seen.
					setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					currentAnimationType = CURRENT_ANIMATION_NONE;
				}
			});
			currentAnimationType = CURRENT_ANIMATION_SHOW;
			startAnimation(show);
		} else {
			// When no animation loads, the scroller is shown at once instead.
			show();
		}
	}

	private void hideWithAnimation() {
		if (currentAnimationType == CURRENT_ANIMATION_HIDE
				    || getVisibility() == View.INVISIBLE) {
			return;
		}

		cancelAutoHideScrollerProcess();
		if (getAnimation() != null) {
			getAnimation().cancel();
		}

		Animation hide = loadHideAnimation();
		if (hide != null) {
			hide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Visibility changes only at the end, so the slide-out plays while the scroller is
				// still visible.
				public void onAnimationEnd(Animation animation) {
					currentAnimationType = CURRENT_ANIMATION_NONE;
					setVisibility(INVISIBLE);
				}
			});
			currentAnimationType = CURRENT_ANIMATION_HIDE;
			startAnimation(hide);
		} else {
			hide();
		}
	}

	public void setIsGrabbingHandle(boolean isGrabbingHandle) {
		// Only real changes reach the callback and the animations.
		if (this.isGrabbingHandle == isGrabbingHandle) {
			return;
		}

		this.isGrabbingHandle = isGrabbingHandle;
		// The touch callback must be set before the handle is first grabbed, since it is called
		// without a null check.
		callback.onHandleTouchStateChanged(this.isGrabbingHandle);

		// When always visible, grabbing neither widens the handle nor shows the bubble, and no
		// hide is scheduled.
		if (!isFastScrollAlwaysVisible()) {
			if (this.isGrabbingHandle) {
				show();
				toggleExpandAnimation();
			} else {
				toggleCompressAnimation();
				scheduleAutoHideScrollerProcess();
			}
		}
	}

	private void toggleExpandAnimation() {
		int initialWidth, finalWidth;
		ExpandAnimation expandAnimation;
		// Resource ids become pixels here; the int cast drops any fraction.
		initialWidth = (int) mContext.getResources().getDimension(HANDLE_COMPACT_SIZE);
		finalWidth = (int) mContext.getResources().getDimension(HANDLE_EXPANDED_SIZE);
		expandAnimation = new ExpandAnimation(initialWidth, finalWidth);
		expandAnimation.setDuration(HANDLE_EXPAND_ANIM_DURATION);
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) knob.getLayoutParams();
				// In RelativeLayout a rule value of -1 (TRUE) sets the rule and 0 clears it, so
				// the knob goes from centred to right-aligned as the handle widens.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.fastscroller_knob_margin_right), 0);
				knob.setLayoutParams(params);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bubble appears only after widening finishes, with the text updateBubbleText
				// stored.
				bubble.setText(DateSectionProcessor.processDate(indicatorText, mContext));
				bubble.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		handle.startAnimation(expandAnimation);
	}

	private void toggleCompressAnimation() {
		int initialWidth, finalWidth;
		ExpandAnimation expandAnimation;
		initialWidth = (int) mContext.getResources().getDimension(HANDLE_EXPANDED_SIZE);
		finalWidth = (int) mContext.getResources().getDimension(HANDLE_COMPACT_SIZE);
		expandAnimation = new ExpandAnimation(initialWidth, finalWidth);
		expandAnimation.setDuration(HANDLE_EXPAND_ANIM_DURATION);
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The bubble is cleared and removed from layout as soon as narrowing starts.
				bubble.setText("");
				bubble.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) knob.getLayoutParams();
				// Reverses the expand rules once the handle is narrow again, re-centring the knob.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				params.setMargins(0, 0, 0, 0);
				knob.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		handle.startAnimation(expandAnimation);
	}

	/**
	 * Protected, so subclasses can supply other animations; when the loaded animation is null the
	 * scroller shows or hides without one.
	 */
	protected Animation loadShowAnimation() {
		return AnimationUtils.loadAnimation(getContext(), R.anim.fast_scroller_slide_in_right);
	}

	protected Animation loadHideAnimation() {
		return AnimationUtils.loadAnimation(getContext(), R.anim.fast_scroller_slide_out_right);
	}

	/**
	 * Changes the handle container's width in step with interpolated time; e.g. from 40 to 80 px,
	 * halfway gives 60.
	 */
	private class ExpandAnimation extends Animation {
		private final int mStartWidth;
		private final int mDeltaWidth; // distance between start and end width

		public ExpandAnimation(int startWidth, int endWidth) {
			mStartWidth = startWidth;
			mDeltaWidth = endWidth - startWidth;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.LayoutParams params = scrollHandleContainer.getLayoutParams();
			// Reassigning the params each frame makes the container lay out again at the new
			// width.
			params.width = (int) (mStartWidth + mDeltaWidth * interpolatedTime);
			scrollHandleContainer.setLayoutParams(params);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
