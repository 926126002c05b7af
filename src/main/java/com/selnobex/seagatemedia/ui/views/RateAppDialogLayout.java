/*
 * Five-star rating picker. The five star images found at inflate share one touch listener, which
 * highlights stars as the finger goes down or slides and reports the lit count to a RateListener
 * when the finger lifts. ACTION_DOWN picks the count from the touched star's id. ACTION_MOVE picks
 * it from the star whose horizontal span holds the raw x position. ACTION_UP passes mCurrentStars
 * to the listener. highlightStars keeps mCurrentStars and the star images in step.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnobex.goflexsatellite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop up class
 */
public class RateAppDialogLayout extends LinearLayout {

    private RateListener mRateListener;
    /**
     * Number of stars currently lit. It is 0 until the first touch, and it is the value passed to
     * onRate.
     */
    private int mCurrentStars;
    /**
     * Star last examined by the ACTION_MOVE loop; it is only used inside that loop.
     */
    private ImageView mImageView;
    /**
     * Stars in rating order: index i stands for a rating of i + 1.
     */
    private List<ImageView> mStarsList;


    public interface RateListener {
        void onRate(int stars);
    }

    public RateAppDialogLayout(Context context) {
        super(context);
    }

    public RateAppDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateAppDialogLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Optional. With no listener set, a lift only leaves the highlight in place.
     */
    public void setRateListener(RateListener listener) {
        mRateListener = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            ImageView imageViewStar1 = (ImageView) findViewById(R.id.startOne);
            ImageView imageViewStar2 = (ImageView) findViewById(R.id.startTwo);
            ImageView imageViewStar3 = (ImageView) findViewById(R.id.startThree);
            ImageView imageViewStar4 = (ImageView) findViewById(R.id.startFour);
            ImageView imageViewStar5 = (ImageView) findViewById(R.id.startFive);

            // Built only outside edit mode, so in the layout editor no stars are listed or wired
            // to the listener.
            mStarsList = new ArrayList<ImageView>();

            imageViewStar1.setOnTouchListener(mTouchListener);
            imageViewStar2.setOnTouchListener(mTouchListener);
            imageViewStar3.setOnTouchListener(mTouchListener);
            imageViewStar4.setOnTouchListener(mTouchListener);
            imageViewStar5.setOnTouchListener(mTouchListener);

            mStarsList.add(imageViewStar1);
            mStarsList.add(imageViewStar2);
            mStarsList.add(imageViewStar3);
            mStarsList.add(imageViewStar4);
            mStarsList.add(imageViewStar5);
        }
    }

    /**
     * Highlights the star icons
     *
     * @param stars the number of stars to highlight
     */
    private void highlightStars(int stars) {

        // Example: going from 2 to 4 stars sets indexes 0 to 3 active and index 4 inactive. A
        // repeated call with 4 redraws nothing.
        if (mCurrentStars != stars) {
            mCurrentStars = stars;
            for (int i = 0; i < mStarsList.size(); i++) {
                mStarsList.get(i).setImageResource(
                        mCurrentStars > i ? R.drawable.star_active : R.drawable.star_inactive);
            }
        }

    }

    private boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        // Gives the view's top-left corner in screen coordinates, which matches the raw event
        // coordinates the caller passes in.
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // only the horizontal position is checked against the view bounds
        if ((x > viewX) && (x < (viewX + view.getWidth()))) {
            // Both bounds are strict, so x equal to viewX or to viewX + width falls outside.
            // Example: a view at 100 with width 50 accepts x just above 100 up to just below 150.
            return true;
        } else {
            return false;
        }
    }



    private OnTouchListener mTouchListener = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE: {
                    // Only single-pointer moves are tracked. The loop stops at the first star
                    // whose span holds the raw x. Positions between or beyond the stars keep the
                    // last highlight.
                    if (event.getPointerCount() == 1) {
                        for (int i = 0; i < mStarsList.size(); i++) {
                            mImageView = mStarsList.get(i);
                            if (isPointInsideView(event.getRawX(), event.getRawY(), mImageView)) {
                                highlightStars(i + 1);
                                break;
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // Maps each star id to its rating, 1 to 5; any other id changes nothing.
                    if (v instanceof ImageView) {
                        switch (v.getId()) {
                            case R.id.startOne:
                                highlightStars(1);
                                break;
                            case R.id.startTwo:
                                highlightStars(2);
                                break;
                            case R.id.startThree:
                                highlightStars(3);
                                break;
                            case R.id.startFour:
                                highlightStars(4);
                                break;
                            case R.id.startFive:
                                highlightStars(5);
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Reports the current count on each lift, even when it equals an earlier
                    // report.
                    if (mRateListener != null) {
                        mRateListener.onRate(mCurrentStars);
                    }
                    break;
                }

                default:
                    break;
            }
            // Returning true consumes every event, which keeps the MOVE and UP events of the
            // gesture coming to this listener after DOWN.
            return true;
        }
    };

}
