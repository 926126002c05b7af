/*
 * Builds the list of connection actions offered when no server was discovered, and rebuilds it
 * each time onTemplateChanged receives new template data. onViewCreated copies the "hasInternet"
 * argument into a field, and onTemplateChanged reads that field to choose between a remote-access
 * login entry and an account-management entry. The choice therefore reflects the argument only if
 * onViewCreated has run first. The list opens with one settings entry and ends with the
 * local-content entry, while the scan and manual-IP entries depend on the network state reported
 * by BusinessManager.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class NoSmsDiscoveredFragment extends ConnectivityActionsFragment {

	/**
	 * Stays false when there are no arguments or no "hasInternet" key, and then neither
	 * remote-access entry is added.
	 */
	private boolean hasInternet = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey("hasInternet")) {
				hasInternet = getArguments().getBoolean("hasInternet");
			}
		}
	}

	@Override
	protected void onTemplateChanged(Bundle extraTemplateData) {
		super.onTemplateChanged(extraTemplateData);

		String SSID = extraTemplateData.getString(getString(R.string.param_template_wifi_name));
		// -1 marks a missing speed. Any other value is used as an ordinal into
		// NetworkSpeeds.NetworkSpeed.values(), so it must fall inside that enum's range or the
		// lookup throws ArrayIndexOutOfBoundsException.
		int networkSpeed = extraTemplateData.getInt(getResources().getString(R.string.param_template_mobile_network_speed), -1);

		// Stays empty when no speed was supplied, so if SSID is also null the scan label gets an
		// empty string.
		String mobileGen = "";

		if (networkSpeed != -1) {
			mobileGen = MediaUtils2.getNetworkGenerationLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeed]);
		}

		List<ActionEntry> actions = new ArrayList<>();

		// Because && short-circuits, isMobileAndWifiActive is only called from Lollipop on. When
		// both mobile and Wi-Fi are active the user is pointed to mobile data settings, otherwise
		// to the Wi-Fi settings entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && WifiUtil.isMobileAndWifiActive(getActivity())) {
			actions.add(new ActionEntry(ConnectionAction.GO_TO_MOBILE_DATA_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_mobile_data_settings)));
		}
		else {
			actions.add(new ActionEntry(ConnectionAction.GO_TO_DEVICE_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_wifi_settings_2)));
		}

		BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

		if (this.hasInternet) {
			// A login that is still in progress counts the same as a completed one, so the manage
			// entry is shown instead of a second login prompt.
			if (businessManager.sourceHelper.isLoggedIn() || businessManager.sourceHelper.isLoggingIn()) {
				actions.add(new ActionEntry(ConnectionAction.MANAGE_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_manage_remote_access_accounts)));
			}
			else {
				actions.add(new ActionEntry(ConnectionAction.LOGIN_WITH_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_remote_access_login)));
			}
		}

		// With a local network both scan and manual-IP entries are added. Without one, scanning is
		// offered only on mobile data while an account is logged in or logging in, and then no
		// manual-IP entry is added. The scan label uses the SSID when present, for example
		// "HomeNet", and otherwise the mobile generation label.
		if (businessManager.networkStateManager.isLocalNetworkAvailable()) {
			actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
			actions.add(new ActionEntry(ConnectionAction.ADD_MANUAL_LAN_IP, R.drawable.ic_conn_add_ip, getString(R.string.conn_actions_add_manual_ip_for_device)));
		}
		else if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile
			&& (businessManager.sourceHelper.isLoggedIn() || businessManager.sourceHelper.isLoggingIn())) {
			actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
		}

		actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

		this.setActions(actions);
	}
}
