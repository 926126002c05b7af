/*
 * Builds the actions offered when the active server cannot be reached, and rebuilds the list each
 * time template data changes. A ping entry always comes first and the local-content entry always
 * comes last. A scan entry is added in between only when the template marks the network as local
 * and either a local network is available or the phone is on mobile data with an account logged in
 * or logging in.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Bundle;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerUnreachableFragment extends ConnectivityActionsFragment {

	@Override
	protected void onTemplateChanged(Bundle extraTemplateData) {
		super.onTemplateChanged(extraTemplateData);

		Serializable deviceObj = extraTemplateData.getSerializable(getResources().getString(R.string.param_template_active_device));
		// A missing entry, or any value that is not a Device2, becomes null here.
		Device2 serverDevice = deviceObj instanceof Device2 ? (Device2) deviceObj : null;
		String SSID = extraTemplateData.getString(getString(R.string.param_template_wifi_name));
		// A missing key reads as false, which skips the scan logic entirely.
		boolean isLocalNetwork = extraTemplateData.getBoolean(getString(R.string.param_template_is_router_or_mobile));

		List<ActionEntry> actions = new ArrayList<>();

		// The ping entry is added even without a device, and in that case the ping string is
		// formatted with an empty server name rather than being left out.
		String serverName = serverDevice != null ? serverDevice.getName() : "";

		actions.add(new ActionEntry(ConnectionAction.PING_UNREACHABLE_SERVER, R.drawable.ic_conn_action_rescan, String.format(getString(R.string.conn_actions_ping), serverName)));

		if (isLocalNetwork) {
			// -1 marks a missing speed. Any other value indexes NetworkSpeed.values() and must be
			// within its range, so an ordinal of 2, for example, needs at least three constants.
			int networkSpeed = extraTemplateData.getInt(getResources().getString(R.string.param_template_mobile_network_speed), -1);
			String mobileGen = "";

			if (networkSpeed != -1) {
				mobileGen = MediaUtils2.getNetworkGenerationLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeed]);
			}

			BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

			if (businessManager.networkStateManager.isLocalNetworkAvailable()) {
				// The label uses the SSID when present, otherwise the mobile generation label, or
				// an empty string when neither is available.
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
