/*
 * Shows the cast route button and decides which dialog opens when it is pressed. The dialog
 * depends on the receiver type reported by CastLaunchManager: one type gets a
 * ConnectRouteControllerDialogFragment and every other type gets the superclass dialog built by
 * CastRouteDialogFactory. While the button is attached to a window, it registers its two listeners
 * with the ConnectSDKManager, and it removes them again on detach. It can also swap its indicator
 * drawable, ignore disable or hide requests when the cast icon may always be shown, and add
 * checked or checkable drawable states from the connected device.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.util.AttributeSet;

import com.connectsdk.R;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.cast.listeners.CastManagerListener;
import com.selnobex.seagatemedia.uicommon.cast.listeners.CastSDKListener;

import java.lang.reflect.Field;
import java.util.logging.Level;

/**
 * Class, which provides UI representation of cast button.
 * It has special logic to show different dialog for discovered device, depending on it' class.
 */
public class CastRouteButton extends MediaRouteButton {

    /**
     * Both tags are looked up in showDialog, so no second dialog opens while a fragment with
     * either tag is present; the custom controller fragment is also shown under
     * CONTROLLER_FRAGMENT_TAG, so it is caught by the same check.
     */
    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";

    private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    /**
     * Merged into the drawable state while the connected device reports isConnected.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Merged instead when a connected device object exists but reports it is not connected.
     */
    private static final int[] CHECKABLE_STATE_SET = {
            android.R.attr.state_checkable
    };

    /**
     * Set by init, which every constructor calls.
     */
    private ConnectSDKManager mConnectSDKManager;

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; while false, showDialog
     * returns false without opening anything.
     */
    private boolean mAttachedToWindow;

    /**
     * Only the three-argument constructor sets the two listeners; the other constructors leave
     * them null.
     */
    private CastManagerListener mCastManagerListener;

    private CastSDKListener mCastSDKListener;

    public CastRouteButton(Context context, CastManagerListener castManagerListener, CastSDKListener castSDKListener) {
        super(context);
        mCastManagerListener = castManagerListener;
        mCastSDKListener = castSDKListener;
        init(context);
    }

    public CastRouteButton(Context context) {
        super(context);
        init(context);
    }

    public CastRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CastRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mConnectSDKManager = CastLaunchManager.getInstance().getConnectSDKManager(context);
    }

    /**
     * Walks the chain of ContextWrapper base contexts until it finds an Activity, and returns null
     * if the chain ends at a context that is not a wrapper.
     */
    private Activity getActivity() {
        // Gross way of unwrapping the Activity so we can get the FragmentManager
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Returns null unless the unwrapped Activity is a FragmentActivity, and showDialog then throws
     * IllegalStateException.
     */
    private FragmentManager getFragmentManager() {
        Activity activity = getActivity();
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;

    }

    /**
     * Writes the drawable by reflection into MediaRouteButton's private mRemoteIndicator field.
     * The old drawable's callback is cleared and its scheduled updates removed, and the new one
     * gets this view as callback along with the current drawable state and visibility. Any
     * exception is logged at WARNING, and refreshDrawableState still runs.
     */
    @Override
    public void setRemoteIndicatorDrawable(Drawable drawable) {

        // Try to change drawable to custom.

        try {
            Field remoteDrawablefield = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
            remoteDrawablefield.setAccessible(true);

            Drawable old = (Drawable) remoteDrawablefield.get(this);
            if (old != null) {
                old.setCallback(null);
                unscheduleDrawable(old);
            }
            remoteDrawablefield.set(this, drawable);

            if (drawable != null) {
                drawable.setCallback(this);
                drawable.setState(getDrawableState());
                drawable.setVisible(getVisibility() == VISIBLE, false);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithTag(CastRouteButton.class.getSimpleName(), Level.WARNING, "problem changing drawable:" + e.getMessage());
        }
        refreshDrawableState();
    }

    @Override
    public boolean showDialog() {

        // The factory is reset on every call, so the superclass dialogs always come from
        // CastRouteDialogFactory.
        setDialogFactory(new CastRouteDialogFactory());

        final ReceiverType castingDevice = CastLaunchManager.getInstance().getCastingDevice();
        final FragmentManager fm = getFragmentManager();
        // The fragment manager check comes first, so a button without a FragmentActivity throws
        // even when it is detached.
        if (fm == null) {
            throw new IllegalStateException("1The activity must be a subclass of FragmentActivity");
        }
        if (!mAttachedToWindow) {
            return false;
        }
        Fragment dialogFragment = fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG);
        if (dialogFragment != null) {
            return false;
        }
        dialogFragment = fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG);
        if (dialogFragment != null) {
            return false;
        }
        // Every branch returns true, whatever the superclass call reports.
        switch (castingDevice) {
            case CHROMECAST:
                // Show default cast dialog.
                super.showDialog();
                return true;
            // This receiver type bypasses the dialog factory and shows the controller fragment
            // directly under CONTROLLER_FRAGMENT_TAG.
            case LG:
                // Show dialog with options.
                dialogFragment = new ConnectRouteControllerDialogFragment();
                ((ConnectRouteControllerDialogFragment) dialogFragment).show(fm, CONTROLLER_FRAGMENT_TAG);
                return true;
            default:
                // Do default.
                super.showDialog();
                return true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // If a session already exists when the button attaches, it shows the connected icon right
        // away instead of waiting for a listener callback.
        if (CastLaunchManager.getInstance().isConnected()) {
            final Drawable connectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_mr_button_connected_22_dark);
            setRemoteIndicatorDrawable(connectedDrawable);
        }
        // The same listener instances are removed in onDetachedFromWindow, so registrations stay
        // paired across attach and detach cycles.
        mConnectSDKManager.addManagerListener(mCastSDKListener);
        mConnectSDKManager.getDiscoveryManager().addListener(mCastManagerListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
        mConnectSDKManager.removeManagerListener(mCastSDKListener);
        mConnectSDKManager.getDiscoveryManager().removeListener(mCastManagerListener);
    }

    @Override
    public void setDialogFactory(MediaRouteDialogFactory factory) {
        super.setDialogFactory(factory);
    }

    @Override
    public void setEnabled(boolean enabled) {

        // If the cast icon can always be shown, requests to disable the button are ignored.

        boolean canAlwaysShowButton = CastLaunchManager.canShowCastIcon();
        // For example, with canShowCastIcon true, setEnabled(false) returns early and the button
        // stays enabled, while setEnabled(true) still reaches the superclass.
        if (enabled == false && canAlwaysShowButton == true) {
            return;
        } else {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // If the cast icon can always be shown, requests to hide the button are ignored.

        boolean canAlwaysShowButton = CastLaunchManager.canShowCastIcon();
        // Both INVISIBLE and GONE count as hide requests here; VISIBLE always passes through.
        if (visibility != VISIBLE && canAlwaysShowButton == true) {
            return;
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected synchronized int[] onCreateDrawableState(int extraSpace) {

        // With no SDK listener or no connected device, the superclass states are returned
        // unchanged.
        if (mCastSDKListener == null || mConnectSDKManager.getConnectedDevice() == null) {
            return super.onCreateDrawableState(extraSpace);
        }
        // One extra slot is reserved for the state merged below; with extraSpace 0 the superclass
        // is asked for room for one more state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mConnectSDKManager.getConnectedDevice().isConnected()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            mergeDrawableStates(drawableState, CHECKABLE_STATE_SET);
        }
        return drawableState;
    }
}
