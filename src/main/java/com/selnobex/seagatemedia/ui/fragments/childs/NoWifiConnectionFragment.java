/*
 * Shows a fixed pair of actions when there is no Wi-Fi connection: a device-settings entry
 * followed by browsing local content. The list is set once in onViewCreated, with no
 * onTemplateChanged override, so template data does not change it.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;

import java.util.ArrayList;
import java.util.List;

public class NoWifiConnectionFragment extends ConnectivityActionsFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		List<ActionEntry> actions = new ArrayList<>();

		actions.add(new ActionEntry(ConnectionAction.GO_TO_DEVICE_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_wifi_settings_1)));
		actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

		this.setActions(actions);
	}

}
