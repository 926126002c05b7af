/*
 * Offers actions for a server that is known but not responding properly, and may also warn the
 * user with a dialog. onViewCreated takes the active device from BusinessManager's app state, and
 * for a CumulusDevice or UPnPDevice flagged with an unhandled connectivity issue it shows a dialog
 * that links to troubleshooting help. onTemplateChanged separately rebuilds the action list from
 * the template bundle. It adds a ping entry when the bundle carries a device and a scan entry
 * under local-network conditions, and it always ends with the local-content entry. The dialog's
 * cancel or dismiss callbacks set a flag that stops the dialog from being shown again.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.activities.HelpActivity;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerIsZombieFragment extends ConnectivityActionsFragment {

	/**
	 * Becomes true only after a dialog is cancelled or dismissed. While it is false, each call to
	 * showConnectivityIssueDialog builds and shows a new dialog.
	 */
	@RuntimeMarker
	private boolean wasConnectivityIssueDialogShown;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
		Device2 device = businessManager.appState.getActiveDevice();

		// A null active device, or any type other than CumulusDevice or UPnPDevice, never triggers
		// the dialog. Each of the two types is cast separately to run the same issue-and-handled
		// check.
		if (device != null) {
			if (device instanceof CumulusDevice) {
				CumulusDevice cumulusDevice = (CumulusDevice) device;
				if (cumulusDevice.hasConnectivityIssue() && !cumulusDevice.isConnectivityIssueHandled()) {
					this.showConnectivityIssueDialog();
				}
			}
			else if (device instanceof UPnPDevice) {
				UPnPDevice uPnPDevice = (UPnPDevice) device;
				if (uPnPDevice.hasConnectivityIssue() && !uPnPDevice.isConnectivityIssueHandled()) {
					this.showConnectivityIssueDialog();
				}
			}
		}
	}

	@Override
	protected void onTemplateChanged(Bundle extraTemplateData) {
		super.onTemplateChanged(extraTemplateData);

		String SSID = extraTemplateData.getString(getString(R.string.param_template_wifi_name));
		Serializable deviceObj = extraTemplateData.getSerializable(getResources().getString(R.string.param_template_active_device));
		// A missing entry, or any value that is not a Device2, becomes null, and then no ping
		// entry is added.
		Device2 serverDevice = deviceObj instanceof Device2 ? (Device2) deviceObj : null;
		// A missing key reads as false, which leaves only the optional ping entry and the
		// local-content entry.
		boolean isLocalNetwork = extraTemplateData.getBoolean(getString(R.string.param_template_is_router_or_mobile));
		List<ActionEntry> actions = new ArrayList<>();

		if (serverDevice != null) {
			actions.add(new ActionEntry(ConnectionAction.PING_UNREACHABLE_SERVER, R.drawable.ic_conn_action_rescan, String.format(getString(R.string.conn_actions_ping), serverDevice.getName())));
		}

		if (isLocalNetwork) {
			// -1 marks a missing speed. Any other value indexes NetworkSpeed.values() and must be
			// within the enum's range.
			int networkSpeed = extraTemplateData.getInt(getResources().getString(R.string.param_template_mobile_network_speed), -1);
			String mobileGen = "";

			if (networkSpeed != -1) {
				mobileGen = MediaUtils2.getNetworkGenerationLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeed]);
			}

			BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

			// The scan entry is added when a local network is available, or on mobile data while
			// an account is logged in or logging in. Otherwise no scan entry is added. Its label
			// uses the SSID and falls back to the mobile generation label, or to an empty string
			// when neither exists.
			if (businessManager.networkStateManager.isLocalNetworkAvailable()) {
				actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
			}
			else if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile
				&& (businessManager.sourceHelper.isLoggedIn() || businessManager.sourceHelper.isLoggingIn())) {
				actions.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES, R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices), SSID != null ? SSID : mobileGen)));
			}
		}

		actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

		this.setActions(actions);
	}

	private void showConnectivityIssueDialog() {
		if (!this.wasConnectivityIssueDialogShown) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

			dialogBuilder.setTitle(getString(R.string.cannot_connect_title));
			dialogBuilder.setMessage(getString(R.string.cannot_connect_message));
			dialogBuilder.setPositiveButton(getString(R.string.action_help), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HelpActivity.openHelpActivity(HelpTopic.TROUBLESHOOTING, getContext(), true);
				}
			});
			dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
			// Being cancelable lets the back key or a touch outside cancel the dialog, which fires
			// the cancel listener and sets the flag on every API level.
			dialogBuilder.setCancelable(true);
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					wasConnectivityIssueDialogShown = true;
				}
			});

			// The builder's dismiss listener is only registered from JELLY_BEAN_MR1 on. Below that
			// level, closing through the Help or Cancel buttons dismisses without cancelling, so
			// the flag stays false and the dialog can appear again the next time the view is
			// created.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						wasConnectivityIssueDialogShown = true;
					}
				});
			}

			Dialog dialog = dialogBuilder.create();

			dialog.show();
		}
	}
}
