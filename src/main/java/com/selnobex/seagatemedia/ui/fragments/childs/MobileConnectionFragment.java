/*
 * Fills the inherited action list with three or four entries once the view exists: a settings
 * entry, then the remote access entries, then browse local content last. Which settings entry
 * appears depends on the platform level and on whether mobile and Wi-Fi are both active. The
 * account entries depend on login state or stored remote accounts.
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
 * Mobile connection actions.
 */
public class MobileConnectionFragment extends ConnectivityActionsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ActionEntry> actions = new ArrayList<ActionEntry>();

        // For example, a logged-in user on Lollipop with both connections active gets mobile data
        // settings, manage, use and browse local, which is four entries; below Lollipop the Wi-Fi
        // settings entry is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && WifiUtil.isMobileAndWifiActive(getActivity())
            ) {
            actions.add(new ActionEntry(ConnectionAction.GO_TO_MOBILE_DATA_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_mobile_data_settings)));
        } else {
            actions.add(new ActionEntry(ConnectionAction.GO_TO_DEVICE_SETTINGS, R.drawable.ic_conn_action_settings, getString(R.string.conn_actions_goto_wifi_settings_1)));
        }

        // Being logged in or having stored remote accounts gives both the manage and the use
        // entries; otherwise only the login entry is added.
        if (ServiceLocator.get(BusinessManager.class).sourceHelper.isLoggedIn()
            || ServiceLocator.get(BusinessManager.class).sourceHelper.hasRemoteAccounts()) {

            actions.add(new ActionEntry(ConnectionAction.MANAGE_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_manage_remote_access_accounts)));
            actions.add(new ActionEntry(ConnectionAction.USE_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_remote_access_use)));
        } else {
            actions.add(new ActionEntry(ConnectionAction.LOGIN_WITH_REMOTE_ACCESS_ACCOUNT, R.drawable.ic_conn_remote_access, getString(R.string.conn_actions_remote_access_login)));
        }

        actions.add(new ActionEntry(ConnectionAction.BROWSE_LOCAL_CONTENT, R.drawable.ic_conn_local_content, getString(R.string.conn_actions_local_content)));

        setActions(actions);
    }
}
