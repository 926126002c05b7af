/*
 * Draws an icon with a rounded count badge in two ways. An instance decodes the bitmap once,
 * redraws the icon and a pixel-sized badge on every draw, and is refreshed through update. The
 * static factory paints a density-scaled badge once into a mutable bitmap and returns it wrapped
 * in a BitmapDrawable. Both center the count text with the same font-metrics formula.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class NotificationDrawable extends Drawable {
    private Bitmap mNotificationBitmap;
    private Paint mPaint;
    private RectF mBadgeRectF;
    private Paint.FontMetrics mFontMetrics;
    private int mCount;
    private int mColor;
    private int mBadgeRoundPx;
    private int mBitmapCenterY;
    private int mBitmapCenterX;
    private int mStrokeColor;

    public NotificationDrawable(Context context, int bitmapId, int count, int color) {
        super();
        mCount = count;
        mColor = color;
        // Stroke colour, corner radius and the text size set below are fixed pixel values, unlike
        // the factory's density-scaled sizes.
        mStrokeColor = 0xFF358080;
        mBadgeRoundPx = 8;

        mNotificationBitmap = BitmapFactory.decodeResource(context.getResources(),
                bitmapId);

        mPaint = new Paint();
        mPaint.setTextSize(24.0f);
        mFontMetrics = new Paint.FontMetrics();

        // Negative half sizes place the bitmap's center on the canvas origin; a 64×48 bitmap draws
        // from (-32, -24).
        mBitmapCenterX = -(mNotificationBitmap.getWidth() / 2);
        mBitmapCenterY = -(mNotificationBitmap.getHeight() / 2);

        // A square badge with side width/1.8, starting at the center x and the top edge. For
        // 64×48: left 0, top -24, right 35, bottom 11.
        Rect buttRect = new Rect(0, mBitmapCenterY,
                (int) (mNotificationBitmap.getWidth() / 1.8f),
                (int) (mNotificationBitmap.getWidth() / 1.8f)
                        - (mNotificationBitmap.getHeight() / 2));

        mBadgeRectF = new RectF(buttRect);

    }

    /**
     * invalidateSelf asks the host to redraw with the new count and colour.
     */
    public void update(int count, int color) {
        mCount = count;
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawBitmap(mNotificationBitmap, mBitmapCenterX, mBitmapCenterY, mPaint);

        mPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // One Paint is reused, so style and colour are reset before each pass: fill, then outline,
        // then white text.
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mBadgeRectF, mBadgeRoundPx, mBadgeRoundPx, mPaint);
        mPaint.setStyle(Style.STROKE);

        mPaint.setColor(mStrokeColor);
        canvas.drawRoundRect(mBadgeRectF, mBadgeRoundPx, mBadgeRoundPx, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Style.FILL);

        mPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is centerY - (ascent + descent)/2; with ascent -22 and descent 6 it sits 8
        // px below center, which centers the glyphs vertically.
        mPaint.getFontMetrics(mFontMetrics);

        canvas.drawText(String.valueOf(mCount), mBadgeRectF.centerX(),
                mBadgeRectF.centerY() - (mFontMetrics.ascent + mFontMetrics.descent) / 2,
                mPaint);
    }

    public static Drawable getNotificationDrawable(Context context, int bitmapId, int count,
            int color) {

        // density is dpi/160, so at 320 dpi it is 2.0, giving an 8 px corner radius and 24 px
        // text.
        int val = context.getResources().getDisplayMetrics().densityDpi;
        float density = val / 160.0f;

        int roundPx = (int) (4 * density);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A Canvas can only draw into a mutable bitmap, so the resource is decoded as mutable.
        opt.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                bitmapId, opt);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize((int) (12 * density));

        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

        // The badge covers the top-right quarter; for 64×48 it spans (32, 0) to (64, 24).
        Rect buttRect = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(),
                bitmap.getHeight() / 2);
        RectF rect = new RectF(buttRect);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Style.FILL);
        paint.setColor(color);

        // CLEAR erases the rounded area to transparent first, so the following fill is not blended
        // with icon pixels underneath.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

        paint.setXfermode(null);
        // A white badge is filled at alpha 204 (80%), and alpha returns to 255 for the later
        // steps.
        if (color == Color.WHITE) {
            paint.setAlpha(204);
        }

        canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        if (color == Color.WHITE) {
            paint.setAlpha(255);
        }

        // The CLEAR stroke erases the outline, leaving a transparent ring around the badge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Style.STROKE);
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

        // For a white badge the paint keeps CLEAR, so the digits are cut out as transparent holes;
        // for any other colour they are drawn in white.
        if (color != Color.WHITE) {
            paint.setColor(Color.WHITE);
            paint.setXfermode(null);
        }

        paint.setStyle(Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getFontMetrics(fontMetrics);
        canvas.drawText(String.valueOf(count), rect.centerX(),
                rect.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);

        // Passing the resources lets the BitmapDrawable size itself for the screen density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Alpha and colour-filter requests are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
