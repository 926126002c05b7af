/*
 * Provides a vertical letter index bar. It builds one touchable child per entry of the
 * alpha_numeric_sort array, with a text size derived from the parent height. Raw touches and
 * scroll gestures store the finger position. displayPopup then finds the child under that position
 * and reports its letter and vertical centre through SlideBarListener.onLetterTouched. Lifting the
 * finger reports onLetterSelected. The background switches to a rounded shape during use and fades
 * back to transparent after showBackgroundVisible's one-second delay. setParentHeight must be
 * called before buildAlphaItems, because the height read at inflation is used for text sizing.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SlideAlphaBar extends LinearLayout{

    /**
     * These touch coordinates are static, so every SlideAlphaBar instance shares them, and the
     * latest event on any bar is what displayPopup reads.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private static float sideIndexRawX;
    private static float sideIndexRawY;
    private int parentHeight;
    /**
     * Starts in AZ order; setOrder reverses alphaItems in place whenever the requested order
     * differs.
     */
    private AlphaBar.AlphaBarOrder currentOrder = AlphaBar.AlphaBarOrder.AZ;
    private List<CharSequence> alphaItems;
    private GestureDetector mGestureDetector;
    private SlideBarListener listener;
    /**
     * Keeps the last letter that was hit so that touches falling between letters can still report
     * it; currentYPosition is stored with it.
     */
    private String currentLetter;
    private String lastTouchedLetter;
    private int currentYPosition;
    // ========hide background handlers and animation========== //
    private Handler fadingHandler = new Handler();
    /**
     * Posted by showBackgroundVisible; the fade-out it starts ends in fadeOutListener, which swaps
     * in the transparent background.
     */
    private Runnable fadingRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOutAnimation);
        }
    };
    /**
     * Field initialisers run after the super constructor, so getContext() is already set when the
     * animation is loaded.
     */
    private Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setBackgroundResource(R.drawable.transparent_shape);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }
    };
    // ============================================================= //

    public SlideAlphaBar(Context context) {
        super(context);
    }

    public SlideAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideAlphaBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            mGestureDetector = new GestureDetector(getContext(), new SlideGestureListener());

            // Arrays.asList gives a fixed-size list backed by the array, which still allows the
            // in-place Collections.reverse used by setOrder.
            alphaItems = Arrays.asList(getResources().getTextArray(R.array.alpha_numeric_sort));
            // Returning false lets the same event continue to onTouchEvent, so the raw coordinates
            // stored here are current when the gesture detector runs.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    sideIndexRawX = event.getRawX();
                    sideIndexRawY = event.getRawY();

                    displayPopup();
                    return false;
                }
            });
            // Layout has normally not run yet at inflation, so this is usually 0 until
            // setParentHeight supplies the real height.
            parentHeight = getHeight();
            fadeOutAnimation.setAnimationListener(fadeOutListener);
        }
    }

    public void setParentHeight(int height) {
        parentHeight = height;
    }

    public void setOrder(AlphaBar.AlphaBarOrder order) {
        if (!currentOrder.equals(order)) {
            currentOrder = order;
            // Reversal is in place and only happens on a change, so switching back to the first
            // order restores the original sequence.
            Collections.reverse(alphaItems);
            //build the alphaBar again
            buildAlphaItems();
        }
    }

    public void buildAlphaItems() {
        this.removeAllViews();
        //text size proportional to the alphaBar height
        float proportionValue = (float) (parentHeight / ((2 * ((alphaItems.size() / 1.65) + 1))));
        float textSize = proportionValue;
        for (CharSequence item : alphaItems) {
            // Inflating with a null root drops the XML root's layout params, so addView applies
            // this LinearLayout's defaults.
            LinearLayout itemLayout = (LinearLayout) inflate(getContext(), R.layout.touchable_letter, null);
            TextView itemText = (TextView) itemLayout.findViewById(R.id.touchLetter);
            itemText.setText(item);
            // The tag carries the letter so that displayPopup can read it back from whichever
            // child is under the finger.
            itemLayout.setTag(item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            addView(itemLayout);
        }
        invalidate();
        refreshDrawableState();
    }

    private boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // The bounds are strict, so a point exactly on a child's edge belongs to no child. Raw
        // screen coordinates are compared with on-screen locations.
        return (x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight()));
    }

    /**
     * Returns the first child containing the raw point, or null when the finger is in a gap or
     * outside every child.
     */
    private View getTouchedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isPointInsideView(sideIndexRawX, sideIndexRawY, getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void displayPopup() {
        // Only the local Y is checked against parentHeight; X is not range-checked here.
        if (sideIndexY < 0 || sideIndexY > parentHeight) {
            // if hit is not on the alphaScrollBar do nothing
        } else {
            String touchedLetter = null;
            View touchedView = getTouchedView();
            if (touchedView != null && touchedView.getTag() != null) {
                touchedLetter = touchedView.getTag().toString();
            }
            if ((touchedLetter) != null) {
                currentLetter = touchedLetter;
                // The centre is taken in this layout's coordinates; for example, top 40 and bottom
                // 60 give 50.
                currentYPosition = (touchedView.getTop() + touchedView.getBottom()) / 2;
                if (listener != null) {
                    listener.onLetterTouched(touchedLetter, currentYPosition);
                }
            } else {
                // In a gap, the last letter and position are reported again so the listener keeps
                // its last value. Nothing is reported before any letter has been hit.
                if (currentLetter != null) {
                    lastTouchedLetter = currentLetter;
                    if (listener != null) {
                        listener.onLetterTouched(currentLetter, currentYPosition);
                    }
                    AppLogger.getInstance().log(Level.INFO, "listener.onLetterTouched(currentLetter); " + currentLetter);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the detector so that onScroll can track movement. Returning true
        // consumes the whole gesture, so MOVE and UP events keep arriving.
        mGestureDetector.onTouchEvent(event);
        setBackgroundResource(R.drawable.transparent_round_shape);
        // ACTION_MASK strips the pointer index bits. On UP, currentLetter is passed even if it is
        // still null because no letter was ever hit.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && listener != null) {
            listener.onLetterSelected(currentLetter);
            setBackgroundResource(R.drawable.transparent_shape);
        }
        return true;
    }

    public void setListener(SlideBarListener listener) {
        this.listener = listener;
    }

    public interface SlideBarListener {
        void onLetterTouched(String initial, int yPosition);

        void onLetterSelected(String initial);
    }

    public void showBackgroundVisible() {
        if (getBackground() != ContextCompat.getDrawable(getContext(), R.drawable.transparent_round_shape)) {
            setBackgroundResource(R.drawable.transparent_round_shape);
        }
        // Removing the pending runnable before posting restarts the 1000 ms countdown, so the
        // background stays until one second after the last call.
        fadingHandler.removeCallbacks(fadingRunnable);
        long time = 1000;
        fadingHandler.postDelayed(fadingRunnable, time);
    }

    private class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The tracked point follows the finger and is taken from the current event.
            sideIndexX = e2.getX();
            sideIndexY = e2.getY();
            // A finger left of or above the bar gives negative local coordinates and skips the
            // lookup. getTouchedView uses the raw coordinates, which the touch listener already
            // stored from this same event.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayPopup();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
