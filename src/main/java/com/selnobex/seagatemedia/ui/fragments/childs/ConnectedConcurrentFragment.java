/*
 * Builds the actions for the state where the device is connected to the internet: browse content,
 * switch to another Wi-Fi, and disconnect from the internet. The labels use the Wi-Fi name and the
 * connected network name from the template Bundle. A browse showcase hint is queued after each
 * template change and after each configuration change.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.ShowcaseType;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with available user actions in Connected to Internet state.
 */
public class ConnectedConcurrentFragment extends ConnectivityActionsFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setItemToBeShowcased();
    }

    @Override
    protected void onTemplateChanged(Bundle connectionData) {
        super.onTemplateChanged(connectionData);

        List<ActionEntry> items;
        // Used only in the disconnect label, as its second format argument.
        String connectedNetworkTxt = connectionData.getString(getString(R.string.param_template_connected_network));

        String wifiSSID = connectionData.getString(getString(R.string.param_template_wifi_name));

        // Without a Wi-Fi name, setActions is not called at all. The showcase below is still
        // queued in either case.
        if (wifiSSID != null) {
            items = new ArrayList<>();
            items.add(new ActionEntry(ConnectionAction.BROWSE_VIDEOS, R.drawable.ic_conn_local_content,
                    String.format(getString(R.string.conn_actions_browse_content), wifiSSID)));
            items.add(new ActionEntry(ConnectionAction.CONNECT_TO_OTHER_WIFI, R.drawable.ic_conn_sw_to_internet,
                    String.format(getString(R.string.conn_actions_connect_sw_other), wifiSSID)));

            // This label takes two format arguments, the Wi-Fi name and then the connected
            // network, so the format string needs two placeholders in that order.
            items.add(new ActionEntry(
                    ConnectionAction.DISCONNECT_FROM_INTERNET,
                    R.drawable.ic_conn_disconnect_sw,
                    String.format(getString(R.string.conn_actions_disconnect_sw), wifiSSID, connectedNetworkTxt)
            ));
            setActions(items);
        }
        setItemToBeShowcased();
    }

    private void setItemToBeShowcased() {
        // The delay is 600 ms, shorter than the access-point screen's 900 ms, and only the browse
        // entry gets a hint.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                gsShowcase.show(getActivity(), ShowcaseType.BROWSE_CONTENT,
                        getViewByActionItemType(ConnectionAction.BROWSE_VIDEOS));
            }
        }, 600);
    }
}
