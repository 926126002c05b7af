/*
 * Shows a vertical letter index built from a SlideAlphaBar plus a floating letter bubble. init
 * inflates the bar's own layout, and onFinishInflate wires the slide listener. While a finger
 * moves, the bubble follows the touched letter. On selection, the bubble hides and the letter is
 * forwarded to the external listener. onMeasure rebuilds the letter items whenever the available
 * height changes.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class AlphaBar extends LinearLayout {

    public enum AlphaBarOrder {
        AZ, ZA;
    }

    public interface AlphaBarListener {
        void onLetterSelected(String letter);
    }

    private LinearLayout letterOverlay;

    private SlideAlphaBar slideAlphaBar;

    /**
     * Starts at 0, so the first measure pass with a real height always triggers a build of the
     * letter items.
     */
    private int measuredParentHeight = 0;

    private AlphaBarListener listener;

    public AlphaBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphaBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (!this.isInEditMode()) {
            // Inflating with this view as root attaches the children directly, which lets
            // onFinishInflate find slideBar and letterOverlay. In edit mode nothing is inflated,
            // so both stay null.
            LayoutInflater.from(context).inflate(R.layout.alpha_bar, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        slideAlphaBar = (SlideAlphaBar) findViewById(R.id.slideBar);
        letterOverlay = (LinearLayout) findViewById(R.id.letterOverlay);

        if (!this.isInEditMode()) {
            slideAlphaBar.setListener(new SlideAlphaBar.SlideBarListener() {
                @Override
                public void onLetterTouched(String letter, int position) {
                    letterOverlay.setVisibility(View.VISIBLE);
                    TextView overlay = (TextView) letterOverlay
                            .findViewById(R.id.letter);
                    overlay.setText(String.valueOf(letter));

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) letterOverlay
                            .getLayoutParams();
                    // Centres the bubble vertically on the touch point. For example, position 300
                    // with a bubble height of 80 gives topMargin 260.
                    params.topMargin = position - params.height / 2;
                    letterOverlay.setLayoutParams(params);
                    letterOverlay.refreshDrawableState();
                }

                @Override
                public void onLetterSelected(String letter) {
                    letterOverlay.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onLetterSelected(letter);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is tracked, and the rebuild runs before super.onMeasure so children are
        // measured against the fresh letter items. Skipping unchanged heights avoids rebuilding on
        // every layout pass.
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (measuredParentHeight != parentHeight) {
            measuredParentHeight = parentHeight;
            initSlideAlphaBar();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This only forwards the height without rebuilding, so prepareItems must follow for the
     * letters to reflect it.
     */
    public void setParentHeight(int parentHeight) {
        slideAlphaBar.setParentHeight(parentHeight);
    }

    public void prepareItems() {
        slideAlphaBar.buildAlphaItems();
        slideAlphaBar.refreshDrawableState();
        refreshDrawableState();
    }

    private void initSlideAlphaBar() {
        slideAlphaBar.setParentHeight(measuredParentHeight);
        slideAlphaBar.buildAlphaItems();
        slideAlphaBar.refreshDrawableState();

        refreshDrawableState();
    }

    public void setOrder(AlphaBarOrder order) {
        slideAlphaBar.setOrder(order);
    }

    /**
     * Clears touch feedback by hiding the bubble and giving the bar a transparent background
     * again.
     */
    public void resetAlphaBar() {
        letterOverlay.setVisibility(View.INVISIBLE);
        slideAlphaBar.setBackgroundResource(R.drawable.transparent_shape);
    }

    public void setListener(AlphaBarListener listener) {
        this.listener = listener;
    }

    public void showBackgroundVisible() {
        slideAlphaBar.showBackgroundVisible();
    }
}
