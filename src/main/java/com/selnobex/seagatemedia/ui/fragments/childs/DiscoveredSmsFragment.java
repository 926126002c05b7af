/*
 * Lists discovered SMS entries as Connection2 rows above the inherited action list, and sends a
 * server-selected event with the chosen device when a row is tapped. Server data arrives through
 * onTemplateChanged under the available-servers key. populateServersList then rebuilds the action
 * entries from the business manager's device state, refills the list, and toggles the tooltip and
 * the empty layout. onResume starts a scan when none is running, clearing earlier results first,
 * and onPause stops it except during a configuration change.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.ui.views.EmptyLayout;
import com.selnobex.seagatemedia.ui.views.ServerItemLayout;
import com.selnobex.seagatemedia.uicommon.args.Connection2;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Display the list of discovered SMS's.
 */
public class DiscoveredSmsFragment extends ConnectivityActionsFragment implements AdapterView.OnItemClickListener {
    private ListView serversList;
    private TextView textViewTooltip;
    private ServerListAdapter serversListAdapter;
    private EmptyLayout emptyLayout;

    /**
     * Remote servers available for user to choose.
     */
    private List<Connection2> remoteServers = new ArrayList<Connection2>();

    private LinearLayout actionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sms_discovered, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent binds its action list from this layout, so fragment_sms_discovered must also
        // hold an actionsList view.
        super.onViewCreated(view, savedInstanceState);

        this.serversList = (ListView) view.findViewById(R.id.serversList);
        // Looked up with an id from com.connectsdk.R; if the layout has no such view,
        // updateActions does nothing.
        this.actionLayout = (LinearLayout) view.findViewById(com.connectsdk.R.id.actions);

        this.emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        emptyLayout.setActionTitle(R.string.help_troubleshooting);
        emptyLayout.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty layout's action opens troubleshooting for the
                // no-SMS-discovered status.
                ServiceLocator.get(BusinessManager.class).uiStateController.showTroubleshooting(NetworkStatus.NO_SMS_DISCOVERED);
            }
        });

        this.textViewTooltip = (TextView) view.findViewById(R.id.textViewTooltip);

        this.serversListAdapter = new ServerListAdapter(remoteServers);
        serversList.setAdapter(this.serversListAdapter);

        // The empty layout is shown in place of the list whenever the adapter has no items.
        serversList.setEmptyView(emptyLayout);
        serversList.setOnItemClickListener(this);
    }

    /**
     * Chooses entries from two devices: the active one and the one offered for switching. For
     * example, with an active device, manual IP allowed, a switchable device,
     * canSwitchToLocalDevice false and canSwitchToNewIp true, the entries are add-manual-IP,
     * view-active-connection and switch-to-new-IP, in that order.
     */
    private void updateActions() {
        Device2 device = ServiceLocator.get(BusinessManager.class).listController.getActiveDevice();
        Device2 device2 = ServiceLocator.get(BusinessManager.class).networkStateManager.getSwitchableDevice();

        boolean isDeviceWithoutIp = ServiceLocator.get(BusinessManager.class).networkStateManager.canSwitchToLocalDevice();
        boolean isDeviceWithNewIp = ServiceLocator.get(BusinessManager.class).networkStateManager.canSwitchToNewIp();

        if (actionLayout != null) {
            List<ActionEntry> actions = new ArrayList<>();

            // With no active device, only the add-manual-IP entry can appear. If that is not
            // allowed, the container is hidden and setActions is skipped, so any earlier entries
            // stay in the hidden list.
            if (device == null) {
                if (ServiceLocator.get(BusinessManager.class).networkStateManager.canAddManualIp()) {
                    actionLayout.setVisibility(View.VISIBLE);
                    actions.add(new ActionEntry(ConnectionAction.ADD_MANUAL_LAN_IP, R.drawable.ic_conn_add_ip,
                        getString(R.string.conn_actions_add_manual_ip_for_device)));
                    setActions(actions);

                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                actionLayout.setVisibility(View.VISIBLE);
                String statusText = String.format(getString(R.string.connectivity_action_go_to_active_device), device.getName());
                if (ServiceLocator.get(BusinessManager.class).networkStateManager.canAddManualIp()) {
                    actions.add(new ActionEntry(ConnectionAction.ADD_MANUAL_LAN_IP, R.drawable.ic_conn_add_ip,
                        getString(R.string.conn_actions_add_manual_ip_for_device)));
                }
                actions.add(new ActionEntry(ConnectionAction.VIEW_ACTIVE_CONNECTION, R.drawable.ic_conn_info,
                    statusText));


                // The switch entry's text and icon follow the first check that is true: local
                // device, then new IP, otherwise the remote switch.
                if (device2 != null) {
                    if (isDeviceWithoutIp) {
                        statusText = String.format(getString(R.string.connectivity_action_switch_to_local_device), device2.getName());
                        actions.add(new ActionEntry(ConnectionAction.MANUAL_SWITCH_DEVICE, R.drawable.ic_conn_connect_lan, statusText));
                    } else if (isDeviceWithNewIp){
                        statusText = String.format(getString(R.string.connectivity_action_switch_to_new_ip), device2.getName());
                        actions.add(new ActionEntry(ConnectionAction.MANUAL_SWITCH_DEVICE, R.drawable.i_conn_router_connect, statusText));
                    }else {
                        statusText = String.format(getString(R.string.connectivity_action_switch_to_remote_device), device2.getName());
                        actions.add(new ActionEntry(ConnectionAction.MANUAL_SWITCH_DEVICE, R.drawable.ic_conn_sw_to_internet, statusText));
                    }
                }
                setActions(actions);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is a Connection2, and only its device is passed on, under the same key
        // the parent uses for UI_SERVER_SELECTED.
        Connection2 connection = (Connection2)parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Device2.class.getSimpleName(), connection.getDevice());
        dispatchUiEvent(UiEvent.UI_SERVER_SELECTED, bundle);
    }

    @Override
    protected void onTemplateChanged(Bundle bundle) {
        super.onTemplateChanged(bundle);

        // A template without the key leaves the list untouched; if the key is present with a null
        // value, the list is emptied.
        if (bundle.containsKey(this.getString(R.string.param_template_available_servers))) {
            DocumentLists param = (DocumentLists)bundle.getSerializable(this.getString(R.string.param_template_available_servers));
            populateServersList((param != null) ? param.getItems() : null);
        }
    }

    private void populateServersList(Collection<Connection2> remoteServers) {

        // Actions are rebuilt on every refresh, including the clearing one from onResume, so they
        // follow the latest device state.
        updateActions();

        this.remoteServers.clear();
        if (remoteServers != null) {
            this.remoteServers.addAll(remoteServers);
        }

        if (this.textViewTooltip != null) {
            // The tooltip is INVISIBLE rather than GONE when the list is empty, so it keeps its
            // space in the layout.
            this.textViewTooltip.setVisibility(
                (!this.remoteServers.isEmpty()) ? View.VISIBLE : View.INVISIBLE
            );
        }

        updateEmptyLayout(!this.remoteServers.isEmpty());

        if (this.serversListAdapter != null) {
            this.serversListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Troubleshooting is scheduled only when the empty layout changes to visible, so repeated
     * empty refreshes do not schedule it again; a refresh with servers resets the layout.
     */
    private void updateEmptyLayout(boolean hasServers) {
        if (emptyLayout == null) {
            return;
        }

        if (hasServers){
            emptyLayout.reset();
        } else if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.scheduleTroubleshootingShow();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

        // A running scan means the current results still apply, for example after a rotation
        // during which onPause kept the scan alive. The list is only cleared when a new scan is
        // started.
        if(! businessManager.scanServiceConnector.isRunning()) {
            ServiceLocator.get(BusinessManager.class).networkStateManager.clearDiscoveredDevices();
            populateServersList(null);

            businessManager.scanServiceConnector.start();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Skipped during configuration changes so the scan survives the activity being recreated.
        if(!getActivity().isChangingConfigurations()) {
            ServiceLocator.get(BusinessManager.class).scanServiceConnector.stop();
        }
    }

    /**
     * List of discovered SMS's.
     */
    private class ServerListAdapter extends ItemListAdapter<Connection2> {

        public ServerListAdapter(List<Connection2> items) {
            super(items);
        }

        @Override
        protected View createViewFromResource(int position, View originalView, ViewGroup parent) {
            Connection2 connection = getItem(position);
            ServerItemLayout view;

            // Reuses the recycled row when it is already a ServerItemLayout; otherwise inflates a
            // new one using the parent's layout params.
            if(originalView != null && originalView instanceof ServerItemLayout) {
                view = (ServerItemLayout) originalView;
            } else {
                view = (ServerItemLayout) getActivity().getLayoutInflater().inflate(R.layout.server_item_layout, parent, false);
            }

            view.setValue(connection);
            view.setTag(connection);

            return view;
        }
    }
}
