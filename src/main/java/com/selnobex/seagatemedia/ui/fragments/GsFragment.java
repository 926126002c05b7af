/*
 * Builds one of several screens from a layout id passed in the arguments, fills in the connected
 * device's name and hands button clicks to the host activity. When the right button exists, a logo
 * video from the app's raw resources plays and, the first time it ends, triggers the same click
 * the right button would. The playback position is captured in onSaveInstanceState and applied
 * when the video is next prepared. onDestroyView detaches the listener and stops playback.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.views.RateAppDialogLayout;
import com.selnobex.seagatemedia.ui.views.RateAppDialogLayout.RateListener;
import com.selnobex.seagatemedia.ui.views.TextureVideoView;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

/**
 * The Class GsFragment is inherits Basic fragment and has playing logo video inside.
 */
public class GsFragment extends BaseFragment {

    /** The m current position. */
    @RuntimeMarker
    private int mCurrentPosition;

    /** The m video view. */
    private TextureVideoView mVideoView;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the "bundle_layout_res" argument, so the same class serves screens
        // that hold different subsets of the views looked up below, and each one is null-checked
        // before use.
        return inflater.inflate(getArguments().getInt(
                "bundle_layout_res"),
                container, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Button rightButton = (Button) view.findViewById(R.id.gs_right_button);
        Button doneButton = (Button) view.findViewById(R.id.gs_done_button);
        Button closeButton = (Button) view.findViewById(R.id.gs_close_button);
        TextView textSecurity = (TextView) view.findViewById(R.id.gs_security_title);
        TextView textClouds = (TextView) view.findViewById(R.id.gs_clouds_details);
        RateAppDialogLayout rateAppLayout = (RateAppDialogLayout) view
                .findViewById(R.id.rate_app_layout);
        mVideoView = (TextureVideoView) view.findViewById(R.id.gs_video_view);
        // The views are looked up first, but nothing is bound once the fragment has no activity,
        // because the name lookup and all the listeners need it.
        if (getActivity() == null) {
            return;
        }
        String productName;
        try {
            // Second-generation satellite firmware or later gets the name from the app state's
            // device name, and older firmware gets it from the connected device. Any exception
            // falls back to the product name string resource chosen by FirmwareManager.
            if (FirmwareManager.isAtLeast(FirmwareGeneration
                    .SATELLITE_SECOND_GENERATION_FW)) {
                productName = ServiceLocator.get(BusinessManager.class)
                        .appState.getDeviceName();
            } else {
                productName = ServiceLocator.get(BusinessManager.class)
                        .appState.getConnectedDevice().getName();
            }

        } catch (Exception e) {
            productName = getString(FirmwareManager.getProductNameResId());
        }
        if (textSecurity != null) {
            // The format string receives the product name as its single argument; the same is done
            // for the clouds text below.
            textSecurity.setText(String.format(getString(R.string.gs_security_title),
                    productName));
        }
        if (textClouds != null) {
            textClouds.setText(String.format(getString(R.string.gs_clouds_details),
                    productName));
        }
        // Buttons are wired only when the activity itself implements OnClickListener, and all
        // three share that one handler.
        if (getActivity() instanceof OnClickListener) {
            if (rightButton != null) {
                rightButton.setOnClickListener((OnClickListener) getActivity());
                if (mVideoView != null) {
                    String logoUrl = "android.resource://"
                            + getActivity().getApplicationContext().getPackageName()
                            + "/raw/logo";
                    mVideoView.setDataSource(getActivity(), Uri.parse(logoUrl));
                    mVideoView.setListener(new TextureVideoView.MediaPlayerListener() {
                        
                        // Guards against onVideoEnd arriving more than once, so the activity
                        // receives the simulated right-button click only once for this listener.
                        boolean completed;
                        @Override
                        public void onVideoPrepared() {
                            // A positive saved position is applied once and then reset to 0, so a
                            // later prepare starts from the beginning.
                            if (mCurrentPosition > 0) {
                                mVideoView.seekTo(mCurrentPosition);
                                mCurrentPosition = 0;
                            }                            
                        }
                        
                        @Override
                        public void onVideoEnd() {
                            if (!completed) {
                                completed = true;
                                ((OnClickListener) getActivity()).onClick(rightButton);
                            }                            
                        }
                    });
                    // Playback starts right away, once the data source and listener are in place.
                    mVideoView.play();
                }
            }
            if (doneButton != null) {
                doneButton.setOnClickListener((OnClickListener) getActivity());
            }
            if (closeButton != null) {
                closeButton.setOnClickListener((OnClickListener) getActivity());
            }
        }
        if (getActivity() instanceof RateListener && rateAppLayout != null) {
            rateAppLayout.setRateListener((RateListener) getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is captured only while the video is playing; in any other state the earlier
        // value of mCurrentPosition is kept. It is read before super.onSaveInstanceState is
        // called.
        if (mVideoView != null && mVideoView.getState() == TextureVideoView.State.PLAY) {
            mCurrentPosition = mVideoView.getCurrentPosition();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mVideoView != null) {
            // The listener is cleared before stopping, so no end callback can send a click to the
            // activity once the view is gone.
            mVideoView.setListener(null);
            mVideoView.stop();
        }
    }

}
