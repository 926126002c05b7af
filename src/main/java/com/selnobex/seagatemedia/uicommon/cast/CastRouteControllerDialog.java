/*
 * Customizes the Cast companion library's video route controller dialog. onCreate wires a close
 * button to dismiss. onCreateMediaControlView loads the icon, title and text container views and
 * then attaches one listener to them. That listener cancels the dialog and opens the controller
 * activity only for the icon and title.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.R;
import com.google.android.libraries.cast.companionlibrary.cast.dialog.video.VideoMediaRouteControllerDialog;

public class CastRouteControllerDialog extends VideoMediaRouteControllerDialog {
    private ImageView mIcon;
    private TextView mTitle;
    private View mTextContainer;

    /*
     * Close button of the dialog.
     */
    private ImageButton mCloseButton;


    /**
     * Constructor for the dialog.
     */
    public CastRouteControllerDialog(Context context) {
        super(context);
    }

    /**
     * Constructor for the dialog.
     */
    public CastRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View.OnClickListener closeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // The close button is looked up by id and may be absent from the layout, hence the null
        // check.
        mCloseButton = (ImageButton) findViewById(R.id.mr_close);

        if (null != mCloseButton) {
            mCloseButton.setOnClickListener(closeButtonListener);
        }
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        View controlsView = super.onCreateMediaControlView(savedInstanceState);
        // loadViews must run before setupCallbacks, which calls setOnClickListener on the fields
        // it fills.
        loadViews(controlsView);
        setupCallbacks();
        return controlsView;
    }

    private void setupCallbacks() {
        DismissDialogAndPlayListener listener = new DismissDialogAndPlayListener();
        mIcon.setOnClickListener(listener);
        mTitle.setOnClickListener(listener);
        // The text container shares the listener, but its id matches neither id checked in
        // onClick, so a click there does nothing.
        mTextContainer.setOnClickListener(listener);
    }

    private void loadViews(View controlsView) {
        mIcon = (ImageView) controlsView.findViewById(com.selnobex.goflexsatellite.R.id.iconView);
        mTitle = (TextView) controlsView.findViewById(com.selnobex.goflexsatellite.R.id.titleView);
        mTextContainer = controlsView.findViewById(com.selnobex.goflexsatellite.R.id.textContainer);
    }

    /**
     * Cancels the dialog and launches the controller activity.
     */
    private class DismissDialogAndPlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.selnobex.goflexsatellite.R.id.iconView || id == com.selnobex.goflexsatellite.R.id.titleView) {
                // The dialog is cancelled before the controller activity is launched, with false
                // passed as the launch flag.
                cancel();
                CastLaunchManager.getInstance().launchControllerActivity(getContext(), false);
            }
        }
    }
}
