// Stand-in for ImageViewTouch (android.library.imagezoom; no registry serves it): a real ImageView that
// zooms on double tap (fit <-> 2x) and reports single taps and zoom changes to its listeners.
package android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    /** Single-tap listener. */
    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    /** Zoom listener (named after setZoomListener: the library's own name for it is not known). */
    public interface ZoomListener {
        void zoomedIn();
        void zoomedOut();
        void zoomInFinished();
        void zoomOutFinished();
    }

    private OnImageViewTouchSingleTapListener tapListener;
    private ZoomListener zoomListener;
    private float scale = 1f;
    private final GestureDetector detector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) tapListener.onSingleTapConfirmed();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) { tapListener = listener; }

    public void setZoomListener(ZoomListener listener) { zoomListener = listener; }

    public float getScale() { return scale; }

    public void zoomTo(float newScale, float centerX, float centerY) {
        boolean in = newScale > scale;
        scale = newScale;
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            Matrix m = new Matrix(getImageMatrix());
            m.postScale(newScale, newScale, centerX, centerY);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(m);
        }
        if (zoomListener != null) {
            if (in) {
                zoomListener.zoomedIn();
                zoomListener.zoomInFinished();
            } else {
                zoomListener.zoomedOut();
                zoomListener.zoomOutFinished();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
