/*
 * Builds the actions offered after a possible server health-check problem, and rebuilds the list
 * each time template data changes. A try-again entry always comes first and the local-content
 * entry always comes last. Between them a scan entry appears only when the template marks the
 * network as local and either a local network is available or the phone is on mobile data with an
 * account logged in or logging in.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Bundle;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class ServerPotentialHealthCheckFragment extends ConnectivityActionsFragment {

	@Override
	protected void onTemplateChanged(Bundle extraTemplateData) {
		super.onTemplateChanged(extraTemplateData);

		String SSID = extraTemplateData.getString(getString(R.string.param_template_wifi_name));
		// A missing key reads as false, so only the try-again and local-content entries are
		// offered.
		boolean isLocalNetwork = extraTemplateData.getBoolean(getString(R.string.param_template_is_router_or_mobile));

		List<ActionEntry> actions = new ArrayList<>();

		actions.add(new ActionEntry(ConnectionAction.RETRY_AFTER_HEALTH_CHECK, R.drawable.ic_conn_action_rescan, getString(R.string.conn_actions_try_again)));

		if (isLocalNetwork) {
			// -1 marks a missing speed. Any other value is an ordinal into NetworkSpeed.values()
			// and must lie within the enum's range.
			int networkSpeed = extraTemplateData.getInt(getResources().getString(R.string.param_template_mobile_network_speed), -1);
			String mobileGen = "";

			if (networkSpeed != -1) {
				mobileGen = MediaUtils2.getNetworkGenerationLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeed]);
			}

			BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

			if (businessManager.networkStateManager.isLocalNetworkAvailable()) {
				// The scan label shows the SSID when one is present, otherwise the mobile
				// generation label, which stays empty when no speed was given.
				actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
			}
			else if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile && (businessManager.sourceHelper.isLoggedIn() || businessManager.sourceHelper.isLoggingIn())) {
				actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
			}
		}

		actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

		this.setActions(actions);
	}
}
