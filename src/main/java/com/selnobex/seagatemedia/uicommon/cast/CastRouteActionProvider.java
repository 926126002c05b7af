/*
 * Supplies the menu's media route button as a CastRouteButton and wires it to two listeners. The
 * constructor builds both listeners once, around the ConnectSDKManager taken from the
 * CastLaunchManager singleton. Each onCreateMediaRouteButton call then builds a new button and
 * points both listeners at it. The button registers and unregisters these same listener instances
 * as it attaches to and detaches from a window.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

import com.connectsdk.R;
import com.selnobex.seagatemedia.uicommon.cast.listeners.CastManagerListener;
import com.selnobex.seagatemedia.uicommon.cast.listeners.CastSDKListener;

/**
 * Class, which provides media route button, using custom button {@link CastRouteButton}.
 */
public class CastRouteActionProvider extends MediaRouteActionProvider {

    private final ConnectSDKManager mConnectSDKManager;

    private final CastSDKListener mCastSDKListener;

    private final CastManagerListener mCastManagerListener;

    private Context mContext;

    private CastRouteButton mCastButton;

    public CastRouteActionProvider(Context context) {
        super(context);
        mContext = context;
        // The manager comes from the shared singleton, so this provider, its buttons and the SDK
        // listener all work against one manager instance.
        mConnectSDKManager = CastLaunchManager.getInstance().getConnectSDKManager(context);
        mCastManagerListener = new CastManagerListener();
        mCastSDKListener = new CastSDKListener(mConnectSDKManager);
        // The connected icon is handed to the SDK listener up front, so it is available before any
        // button exists.
        final Drawable connectedDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_mr_button_connected_22_dark);
        mCastSDKListener.setConnectedDrawable(connectedDrawable);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        mCastButton = new CastRouteButton(getContext(), mCastManagerListener, mCastSDKListener);
        mCastButton.setDialogFactory(new CastRouteDialogFactory());
        // setCastButton replaces any earlier reference, so after a second call both listeners
        // update only the newest button.
        mCastSDKListener.setCastButton(mCastButton);
        mCastManagerListener.setCastButton(mCastButton);
        return mCastButton;
    }

    /**
     * Returning false means the menu does not consult this provider's isVisible, and the menu
     * item's own visibility decides whether the button shows.
     */
    @Override
    public boolean overridesItemVisibility() {
        return false;
    }
}
