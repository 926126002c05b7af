/*
 * Fills the inherited action list with exactly three entries once the view exists: a remote access
 * entry first, then a settings entry, then browse local content. Unlike the mobile connection
 * list, it puts the account entry first and never offers the use-remote-access action.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote access actions over a mobile connection.
 */
public class MobileRescanRemoteAccessFragment extends ConnectivityActionsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ActionEntry> actions = new ArrayList<ActionEntry>();

        // Being logged in or having stored remote accounts gives the manage entry; otherwise the
        // login entry is added instead.
        if (ServiceLocator.get(BusinessManager.class).sourceHelper.isLoggedIn()
            || ServiceLocator.get(BusinessManager.class).sourceHelper.hasRemoteAccounts()) {
            actions.add(new ActionEntry(ConnectionAction.MANAGE_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_manage_remote_access_accounts)));
        } else {
            actions.add(new ActionEntry(ConnectionAction.LOGIN_WITH_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_remote_access_login)));
        }

        // The mobile data settings entry needs both Lollipop or later and active mobile and Wi-Fi;
        // for example, below Lollipop the Wi-Fi settings entry is always chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && WifiUtil.isMobileAndWifiActive(getActivity())) {
            actions.add(new ActionEntry(ConnectionAction.GO_TO_MOBILE_DATA_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_mobile_data_settings)));
        } else {
            actions.add(new ActionEntry(ConnectionAction.GO_TO_DEVICE_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_wifi_settings_1)));
        }

        actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

        setActions(actions);
    }
}
