/*
 * Offers a single cancel action while a connection is pending. Each time the connection template
 * changes, the active device is read from the Bundle and its name is put into the cancel label.
 * The one-entry list is then passed to setActions.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.content.res.Configuration;
import android.os.Bundle;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with available user actions while a connection is being established.
 */
public class CancelConnectionFragment extends ConnectivityActionsFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onTemplateChanged(Bundle connectionData) {
        super.onTemplateChanged(connectionData);

        Device2 activeDevice = null;
        // The value is read as a Serializable and checked with instanceof. A missing key or an
        // object of another type leaves activeDevice null instead of throwing a
        // ClassCastException.
        Serializable s = connectionData.getSerializable(getResources().getString(R.string.param_template_active_device));
        if (s instanceof Device2) {
            activeDevice = (Device2) s;
        }

        List<ActionEntry> items = new ArrayList<>();

        // Falling back to an empty string keeps String.format from printing the text null when no
        // device is present.
        String activeDeviceTxt = activeDevice != null ? activeDevice.getName() : "";

        items.add(new ActionEntry(ConnectionAction.CANCEL_CONNECTION, R.drawable.ic_conn_disconnect_sw,
                String.format(getString(R.string.conn_actions_cancel_connection), activeDeviceTxt)));

        setActions(items);
    }
}
