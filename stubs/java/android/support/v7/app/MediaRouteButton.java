// Stand-in for mediarouter-v7's MediaRouteButton (not served): a real View that draws its remote indicator
// drawable and, on click, opens the chooser (phone route selected) or the controller dialog fragment.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private Drawable mRemoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRouter = MediaRouter.getInstance(context);
        setClickable(true);
        setFocusable(true);
        setContentDescription("Cast");
    }

    public MediaRouteSelector getRouteSelector() { return mSelector; }

    public void setRouteSelector(MediaRouteSelector selector) { mSelector = selector; }

    public MediaRouteDialogFactory getDialogFactory() { return mDialogFactory; }

    public void setDialogFactory(MediaRouteDialogFactory factory) { mDialogFactory = factory; }

    public void setRemoteIndicatorDrawable(Drawable d) {
        if (mRemoteIndicator != null) mRemoteIndicator.setCallback(null);
        mRemoteIndicator = d;
        if (d != null) {
            d.setCallback(this);
            d.setState(getDrawableState());
        }
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    public boolean showDialog() {
        FragmentManager fm = getFragmentManagerOf(getContext());
        if (fm == null) throw new IllegalStateException("The activity must be a subclass of FragmentActivity");
        MediaRouter.RouteInfo route = mRouter.getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(mSelector)) {
            if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) return false;
            MediaRouteChooserDialogFragment f = mDialogFactory.onCreateChooserDialogFragment();
            f.setRouteSelector(mSelector);
            f.show(fm, CHOOSER_FRAGMENT_TAG);
        } else {
            if (fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) return false;
            mDialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private static FragmentManager getFragmentManagerOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return ((FragmentActivity) context).getSupportFragmentManager();
            if (context instanceof Activity) return null;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mRemoteIndicator;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mRemoteIndicator != null) mRemoteIndicator.setState(getDrawableState());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mRemoteIndicator.draw(canvas);
        }
    }
}
