/*
 * Builds the actions for the access-point state: browse content, and connect to the internet. Both
 * labels use the Wi-Fi name from the template Bundle. After the actions are set, and again after a
 * configuration change, two showcase hints are queued on a Handler so they can be placed on the
 * views of those two actions.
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
 * Fragment with available user actions while connected to the device's access point.
 */
public class ConnectedApFragment extends ConnectivityActionsFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setItemsToBeShowcased();
    }

    @Override
    protected void onTemplateChanged(Bundle connectionData) {
        super.onTemplateChanged(connectionData);

        // If the key is absent this is null, and String.format then prints the text null in both
        // labels.
        String wifiSSID = connectionData.getString(getString(R.string.param_template_wifi_name));

        List<ActionEntry> items = new ArrayList<>();
        items.add(new ActionEntry(ConnectionAction.BROWSE_VIDEOS, R.drawable.ic_conn_local_content,
                String.format(getString(R.string.conn_actions_browse_content), wifiSSID)));
        items.add(new ActionEntry(ConnectionAction.CONNECT_TO_INTERNET, R.drawable.ic_conn_sw_to_internet,
                String.format(getString(R.string.conn_actions_connect_sw_to_internet), wifiSSID)));
        setActions(items);
        setItemsToBeShowcased();
    }

    private void setItemsToBeShowcased() {
        // The Handler is bound to the calling thread's Looper, so run() executes on that thread
        // about 900 ms later. Delaying the work lets the views created by setActions exist before
        // getViewByActionItemType looks them up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Both hints are requested in the same run, the browse hint first and then the
                // internet hint.
                gsShowcase.show(getActivity(), ShowcaseType.BROWSE_CONTENT,
                        getViewByActionItemType(ConnectionAction.BROWSE_VIDEOS));
                gsShowcase.show(getActivity(), ShowcaseType.CONNECT_TO_INTERNET,
                        getViewByActionItemType(ConnectionAction.CONNECT_TO_INTERNET));
            }
        }, 900);
    }
}
