// Stand-in for the showcase (spotlight) view library's ShowcaseView (not served): a real
// View laid over the activity's content that dims the screen around a circle and closes on a tap.
// ConfigOptions are its options (f keeps its obfuscated name: the app only sets it, and nothing shows
// which option it is), OnShowcaseEventListener its dismiss listener, animateGesture(x1, y1, x2, y2)
// draws an arrow, hideWithoutNotifying() hides it and hide() dismisses it.
package com.alnero.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ShowcaseView extends View {

    public static class ConfigOptions {
        public boolean f = true;
    }

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView source);
    }

    private final Paint dim = new Paint();
    private final Paint line = new Paint();
    private final float cx;
    private final float cy;
    private final float radius;
    private float[] arrow;
    private OnShowcaseEventListener listener;

    private ShowcaseView(Context context, float cx, float cy, float radius) {
        super(context);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        dim.setColor(Color.argb(170, 0, 0, 0));
        line.setColor(Color.WHITE);
        line.setStrokeWidth(4);
        line.setStyle(Paint.Style.STROKE);
        setOnClickListener(v -> hide());
    }

    private static ShowcaseView attach(Activity activity, ShowcaseView view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** A showcase around target, radius plus padding. */
    public static ShowcaseView insertShowcaseView(View target, Activity activity, int radius, int padding, ConfigOptions options) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        return attach(activity, new ShowcaseView(activity, location[0] + target.getWidth() / 2f,
                location[1] + target.getHeight() / 2f, radius + padding));
    }

    /** A showcase of the given radius at (x, y). */
    public static ShowcaseView insertShowcaseView(int radius, Activity activity, int x, int y, ConfigOptions options) {
        return attach(activity, new ShowcaseView(activity, x, y, radius));
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    public void animateGesture(float fromX, float fromY, float toX, float toY) {
        arrow = new float[]{fromX, fromY, toX, toY};
        invalidate();
    }

    /** Hides the showcase without telling the listener. */
    public void hideWithoutNotifying() {
        setVisibility(GONE);
    }

    /** Dismisses the showcase and tells the listener. */
    public void hide() {
        setVisibility(GONE);
        if (listener != null) {
            OnShowcaseEventListener l = listener;
            listener = null;
            l.onShowcaseViewHide(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), cy - radius, dim);
        canvas.drawRect(0, cy + radius, getWidth(), getHeight(), dim);
        canvas.drawCircle(cx, cy, radius, line);
        if (arrow != null) {
            canvas.drawLine(arrow[0], arrow[1], arrow[2], arrow[3], line);
        }
    }
}
