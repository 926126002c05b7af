// Stand-in for the showcase (spotlight) view library under its obfuscated name (not served): a real
// View laid over the activity's content that dims the screen around a circle and closes on a tap.
// a_2 are its options (f: whether tapping outside closes it), b_3 its dismiss listener,
// a(x1, y1, x2, y2) draws an arrow, a() hides and b() dismisses it.
package com.alnero.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class b_2 extends View {

    public static class a_2 {
        public boolean f = true;
    }

    public interface b_3 {
        void a(b_2 source);
    }

    private final Paint dim = new Paint();
    private final Paint line = new Paint();
    private final float cx;
    private final float cy;
    private final float radius;
    private float[] arrow;
    private b_3 listener;

    private b_2(Context context, float cx, float cy, float radius) {
        super(context);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        dim.setColor(Color.argb(170, 0, 0, 0));
        line.setColor(Color.WHITE);
        line.setStrokeWidth(4);
        line.setStyle(Paint.Style.STROKE);
        setOnClickListener(v -> b());
    }

    private static b_2 attach(Activity activity, b_2 view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** A showcase around target, radius plus padding. */
    public static b_2 a(View target, Activity activity, int radius, int padding, a_2 options) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        return attach(activity, new b_2(activity, location[0] + target.getWidth() / 2f,
                location[1] + target.getHeight() / 2f, radius + padding));
    }

    /** A showcase of the given radius at (x, y). */
    public static b_2 a(int radius, Activity activity, int x, int y, a_2 options) {
        return attach(activity, new b_2(activity, x, y, radius));
    }

    public void setOnShowcaseEventListener(b_3 listener) {
        this.listener = listener;
    }

    public void a(float fromX, float fromY, float toX, float toY) {
        arrow = new float[]{fromX, fromY, toX, toY};
        invalidate();
    }

    /** Hides the showcase without telling the listener. */
    public void a() {
        setVisibility(GONE);
    }

    /** Dismisses the showcase and tells the listener. */
    public void b() {
        setVisibility(GONE);
        if (listener != null) {
            b_3 l = listener;
            listener = null;
            l.a(this);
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
