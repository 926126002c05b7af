/*
 * A linear layout that draws a fixed app-icon drawable behind its children as a parallax
 * background. The drawable is sized larger than the screen, with bounds computed once from the
 * display size at construction. Callers push a scroll position and a screen index through
 * synchronized setters, and each draw reads both to shift the drawable sideways.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnobex.goflexsatellite.R;

public class MovingImageLayout extends LinearLayout {

    private Drawable background;
    private float offsetX = 0;
    private static final boolean ENABLE_PADDING = true;
    private static final int SLIDES = 2;
    private int scrollX = 0;
    private int currentScreen = 0;
    private int screenWidth;
    private int screenHeight;

    public MovingImageLayout(Context context) {
        super(context);
        init(context);
    }

    public MovingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovingImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Layout-editor previews skip loading the drawable and computing bounds.
        if (isInEditMode()) return;
        background = context.getResources().getDrawable(R.mipmap.ico_seagate_media_app);
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // the background is drawn larger than the screen so it can be shifted for the parallax effect
        if (screenHeight > screenWidth) { // portrait case
            // Portrait example, 1080x1920: the vertical extra is (1920-1080)/2 = 420 and the
            // horizontal extra is 2*1080/10/2 = 108. The bounds then run from -528 to 1608 across
            // and from -108 to 2028 down.
            int verticalMorePadding = (screenHeight - screenWidth) / 2;
            int horizontalMorePadding = 2 * screenWidth / 10 / 2;
            left = -(verticalMorePadding + horizontalMorePadding);
            right = screenWidth + verticalMorePadding + horizontalMorePadding;
            top = -horizontalMorePadding;
            bottom = screenHeight + horizontalMorePadding;
        } else {
            // Landscape example, 1920x1080: the values are (1920-1080)/2 = 420 and 1080/10*2 =
            // 216, giving -216 to 2136 across and -636 to 1716 down. Here the division truncates
            // before the multiplication.
            int verticalPadding = (screenWidth - screenHeight) / 2;
            int horizontalPadding = screenHeight / 10 * 2;
            left = -horizontalPadding;
            right = screenWidth + horizontalPadding;
            bottom = screenHeight + verticalPadding + horizontalPadding;
            top = -(verticalPadding + horizontalPadding);
        }

        background.setBounds(left, top, right, bottom);

        // ViewGroups skip onDraw by default, and clearing this flag lets the background be drawn.
        setWillNotDraw(false);
    }

    /**
     * None of the setters invalidate the view, so a new value appears only on the next redraw.
     */
    public synchronized void setParalaxScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public synchronized void setParalaxCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    public synchronized int getParalaxScrollX() {
        return scrollX;
    }

    public synchronized int getParalaxCurrentScreen() {
        return currentScreen;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic: a scroll of 250 on screen 1 of a 1080-wide display gives 250/10 +
        // 1*1080/10 = 25 + 108 = 133 pixels of leftward shift.
        this.offsetX = this.getParalaxScrollX() / 10 + this.getParalaxCurrentScreen() * screenWidth / 10;
        canvas.save();
        canvas.translate(-offsetX, 0);
        background.draw(canvas);
        canvas.restore();
    }

}
