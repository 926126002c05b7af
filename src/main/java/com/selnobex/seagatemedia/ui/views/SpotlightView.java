/*
 * Dims the whole screen with translucent black and cuts a clear rectangle over one chosen view, so
 * that view stands out in a spotlight. setSpotlightView records the target's size and window
 * position, builds both bitmaps and redraws. onDraw paints the dark layer into an offscreen layer
 * and erases the target rectangle with PorterDuff CLEAR. While the spotlight is shown, a
 * single-finger press outside the hole is consumed, and a press inside it removes the spotlight
 * and passes through.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class SpotlightView extends View {

    private Bitmap mDstB;
    private Bitmap mSrcB;
    private int width = 0, height = 0;
    /**
     * Hole origin in this view's coordinates, after the status and title bar heights are
     * subtracted.
     */
    private float top = 0, left = 0;

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDstB == null || mSrcB == null) {
            return false;
        }

        // Only a single-finger press is judged; moves, lifts and multi-touch events return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            float touchX = event.getX();
            float touchY = event.getY();

            if (touchX >= left && touchX <= left+width &&
                    touchY >= top && touchY <= top+height) {
                clearSpotlight();
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    public void setSpotlightView(View spotlightLayout, Window window) {
        width = spotlightLayout.getWidth();
        height = spotlightLayout.getHeight();

        int[] location = new int[2];
        spotlightLayout.getLocationInWindow(location);
        Rect rectangle = new Rect();
        Window appWindow = window;
        appWindow.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = appWindow.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The title bar height is the content view's top minus the status bar top.
        int titleBarHeight = contentViewTop - statusBarHeight;
        left = location[0];
        top = location[1];

        // Example: target at window y 300, status bar 50 and content top 130 give a title bar of
        // 80, so top is 300 - 80 - 50 = 170.
        top = top - titleBarHeight - statusBarHeight;

        // An alpha of 160 out of 255 makes the black partly see-through; the dark layer is sized
        // to the display in pixels.
        mDstB = makeRect(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, Color.BLACK, 160);
        // Both sizes must be positive, because Bitmap.createBitmap throws on zero, so the target
        // must already be laid out.
        mSrcB = makeRect(width, height, Color.BLACK, 160);

        invalidate();
    }

    public void clearSpotlight() {
        mDstB = null;
        mSrcB = null;
        width = 0;
        height = 0;
        left = 0;
        top = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDstB == null || mSrcB == null) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);

        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);

        // The offscreen layer makes CLEAR erase only the dark bitmap, not the content under this
        // view; restoreToCount then composites the result.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        canvas.drawBitmap(mDstB, 0, 0, paint2);

        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawBitmap(mSrcB, left, top, paint2);
        paint2.setXfermode(null);

        canvas.restoreToCount(sc);

    }

    /**
     * Oval counterpart of makeRect: it fills an ARGB_8888 bitmap with an oval inscribed in its
     * bounds.
     */
    static Bitmap makeCircle(int width, int height, int color, int alpha) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setAlpha(alpha);
        c.drawOval(new RectF(0, 0, width, height), p);
        return bm;
    }

    static Bitmap makeRect(int width, int height, int color, int alpha) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setAlpha(alpha);
        c.drawRect(0, 0, width, height, p);
        return bm;
    }
}
