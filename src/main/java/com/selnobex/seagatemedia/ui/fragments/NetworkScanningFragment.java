/*
 * Shows scanning progress in the ConnectToActivity flow, or a retry button when its arguments flag
 * a scan error. NetworkListFragment creates it in retry mode when a scan fails with no results.
 * Each resume dispatches a scan-start UI event, and the retry button restores the progress display
 * and dispatches the same event. onTemplateChanged sets the action bar title from the template's
 * WiFi name, as the list fragment does.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;

/**
 * Controls the network scanning action shown to the user.
 */
public class NetworkScanningFragment extends BaseFragment {

    /**
     * The scanning progress.
     */
    private ProgressBar scanningProgress;

    /**
     * The scanning status text.
     */
    private TextView scanningText;

    /**
     * The retry scan button.
     */
    private Button retryScan;

    /**
     * Marks if we have scanning errors.
     */
    private boolean scanningErrors;

    /**
     * Connect activity instance.
     */
    private ConnectToActivity parentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConnectToActivity) {
            parentActivity = (ConnectToActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is invalidated only when the host is ConnectToActivity, and a scan is
        // requested on every resume.
        if (getActivity() != null && getActivity() instanceof ConnectToActivity) {
            getActivity().supportInvalidateOptionsMenu();
        }
        dispatchUiEvent(BusEvents.UiEvent.UI_START_SCANNING_NETWORKS, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.network_scanning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI controls
        scanningProgress = (ProgressBar) getView().findViewById(R.id.scanningProgress);
        scanningText = (TextView) getView().findViewById(R.id.scanningText);
        retryScan = (Button) getView().findViewById(R.id.retryScan);

        Bundle args = getArguments();
        // Without arguments or without the key, scanningErrors keeps its current value, which
        // starts out false.
        if (args != null && args.containsKey(getString(R.string.param_template_scan_error))) {
            scanningErrors = args.getBoolean(getString(R.string.param_template_scan_error), false);
        }

        // In the error state only the retry button is visible; progress and text are hidden.
        if (scanningErrors) {
            // Change UI for retry state.
            retryScan.setVisibility(View.VISIBLE);
            scanningText.setVisibility(View.GONE);
            scanningProgress.setVisibility(View.GONE);

            retryScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress display and searching text return before the scan event is
                    // sent. The retry button stays hidden until the view is created again with the
                    // error argument.
                    retryScan.setVisibility(View.GONE);
                    scanningProgress.setVisibility(View.VISIBLE);
                    scanningText.setVisibility(View.VISIBLE);
                    scanningText.setText(R.string.searching_networks);

                    dispatchUiEvent(BusEvents.UiEvent.UI_START_SCANNING_NETWORKS, null);
                }
            });
        } else {
            // Normal Setup
            retryScan.setVisibility(View.GONE);
            scanningProgress.setVisibility(View.VISIBLE);
            scanningText.setVisibility(View.VISIBLE);
            scanningText.setText(R.string.searching_networks);
        }
    }

    @Override
    protected void onTemplateChanged(Bundle templateData) {
        super.onTemplateChanged(templateData);
        String ssid = templateData.getString(getString(R.string.param_template_wifi_name));
        // parentActivity must have been set in onAttach, so this needs a ConnectToActivity host.
        ActionBar actionBar = parentActivity.getSupportActionBar();
        actionBar.setTitle(String.format(getString(R.string.conn_actions_connect_sw_to_internet), ssid));
    }
}
