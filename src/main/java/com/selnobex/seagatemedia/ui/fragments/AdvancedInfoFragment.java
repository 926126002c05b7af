/*
 * Shows a list of network details for the active device, built from template values the fragment
 * receives. onTemplateChanged copies each value found in the incoming Bundle into one of six
 * string fields and turns channel, encryption and firewall values into display text. When the
 * bundle carries a true ready flag, populateList rebuilds the rows from those fields. The views
 * looked up in onCreateView and onViewCreated must exist before that happens. Channel, security
 * and firewall rows appear only when the source is neither a remote nor a wired connection.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.views.AdvancedInfoLayout;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import java.net.URL;

public class AdvancedInfoFragment extends BaseFragment {

    /**
     * Container of the detail rows; populateList empties and refills it on each ready signal.
     */
    private LinearLayout mAdvancedInfoRoot;
    /**
     * Inflater taken from the hosting activity and used to inflate each detail row without a
     * parent.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Progress bar shown until the first populateList call hides it.
     */
    private ProgressBar mLoading;

    /**
     * Each field starts empty, and an empty field produces no row; values persist between template
     * updates, so a bundle that lacks a key keeps the earlier value.
     */
    private String name = "";
    private String mac = "";
    private String ip = "";
    private String channel = "";
    private String security = "";
    private String firewall = "";

    /**
     * Limits the Wi-Fi channel analytics event to the first channel value this fragment instance
     * receives.
     */
    @RuntimeMarker
    private boolean gaWifiChannelSent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The row inflater comes from the activity rather than the inflater passed in; both are
        // used only to build views.
        mLayoutInflater = LayoutInflater.from(getActivity());

        View v = inflater.inflate(R.layout.fragment_advanced_info, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateList relies on both views found here, so it can only run after onViewCreated.
        mAdvancedInfoRoot = (LinearLayout) view.findViewById(R.id.advanced_info_root);
        mLoading = (ProgressBar) view.findViewById(R.id.progressbarStart);
    }

    private void populateList() {

        // Clearing first keeps repeated ready signals from stacking duplicate rows; the loading
        // indicator is hidden at the same moment.
        mAdvancedInfoRoot.removeAllViewsInLayout();
        mLoading.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(name)) {
            // Rows are added in block order: name, MAC, IP, then the wireless-only rows. Each row
            // is inflated without a parent and then attached to the root.
            AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                    R.layout.advanced_info_details_layout, null);
            view.setValue(getString(R.string.network_name), name);
            mAdvancedInfoRoot.addView(view);
        }

        if (!TextUtils.isEmpty(mac)) {
            AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                    R.layout.advanced_info_details_layout, null);
            view.setValue(getString(R.string.mac_address), mac);
            mAdvancedInfoRoot.addView(view);
        }

        if (!TextUtils.isEmpty(ip)) {
            AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                    R.layout.advanced_info_details_layout, null);
            try {
                URL url = new URL(ip);
                ip = url.getHost();
            } catch (Exception e) {
                // not a URL: the raw value is shown
            }
            view.setValue(getString(R.string.ip_address), ip);
            mAdvancedInfoRoot.addView(view);
        }

        // Both connection checks go through the BusinessManager from ServiceLocator; wireless
        // details are only meaningful for a local Wi-Fi link.
        if (!ServiceLocator.get(BusinessManager.class).sourceHelper
                .isRemoteConnection()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper
                        .isWiredConnection()) {
            if (!TextUtils.isEmpty(channel)) {
                AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                        R.layout.advanced_info_details_layout, null);
                view.setValue(getString(R.string.wifi_channel), channel);
                mAdvancedInfoRoot.addView(view);
            }

            if (!TextUtils.isEmpty(security)) {
                AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                        R.layout.advanced_info_details_layout, null);
                view.setValue(getString(R.string.security), security);
                mAdvancedInfoRoot.addView(view);
            }

            if (!TextUtils.isEmpty(firewall)) {
                AdvancedInfoLayout view = (AdvancedInfoLayout) mLayoutInflater.inflate(
                        R.layout.advanced_info_details_layout, null);
                view.setValue(getString(R.string.firewall), firewall);
                mAdvancedInfoRoot.addView(view);
            }
        }
    }

    @Override
    protected void onTemplateChanged(Bundle values) {
        super.onTemplateChanged(values);

        // Every key is optional; only the keys present in this bundle replace stored values.
        if (values.containsKey(getString(R.string.param_template_active_device_name))) {
            name = values.getString(getString(R.string.param_template_active_device_name));
        }

        if (values.containsKey(getString(R.string.param_template_wifi_mac))) {
            mac = values.getString(getString(R.string.param_template_wifi_mac));
        }

        if (values.containsKey(getString(R.string.param_template_wifi_ip))) {
            ip = values.getString(getString(R.string.param_template_wifi_ip));
        }

        if (values.containsKey(getString(R.string.param_template_wifi_channel))) {
            // A channel of -1 becomes an empty string, which hides the row; for example 6 becomes
            // "6".
            int ch = values.getInt(getString(R.string.param_template_wifi_channel));
            channel = (ch != -1 ? ch + "" : "");
            // The event fires on the first bundle holding a channel key, even if that channel maps
            // to an empty string.
            if (!gaWifiChannelSent) {
                AnalyticsTracker.sendWifiChannel(channel);
                gaWifiChannelSent = true;
            }
        }

        if (values.containsKey(getString(R.string.param_template_wifi_encryption))) {
            security = values.getString(getString(R.string.param_template_wifi_encryption));
            // An encryption value equal to AuthType.NONE's string is replaced by the first entry
            // of the network_encryption string array.
            if (security.equals(AuthType.NONE.toString())) {
                security = getResources().getStringArray(R.array.network_encryption)[0];
            }
        }

        if (values.containsKey(getString(R.string.param_template_wifi_firewall))) {
            int f = values.getInt(getString(R.string.param_template_wifi_firewall));
            // The firewall code is compared with the three PowerState values; a code matching none
            // of them leaves the previous firewall text unchanged.
            if (PowerState.ON.getValue() == f) {
                firewall = getString(R.string.on).toUpperCase();
            } else if (PowerState.OFF.getValue() == f) {
                firewall = getString(R.string.off).toUpperCase();
            } else if (PowerState.UNDETERMINED.getValue() == f) {
                firewall = getString(R.string.unknow_device);
            }
        }

        // Rows are rebuilt only when the ready key is present and true; other updates just store
        // values for the next rebuild.
        if (values.containsKey(getString(R.string.param_template_advanced_info_ready)) &&
                values.getBoolean(getString(R.string.param_template_advanced_info_ready))) {
            populateList();
        }
    }
}
