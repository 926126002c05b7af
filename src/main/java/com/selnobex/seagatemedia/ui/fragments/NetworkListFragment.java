/*
 * Lists scanned WiFi networks inside the ConnectToActivity flow and opens a details fragment for a
 * chosen one. Scan results arrive through onTemplateChanged in the template bundle. They are
 * filtered and sorted into the networks list that the adapter was built with, and then the adapter
 * is refreshed. If the template carries no networks but flags a scan error, the fragment is
 * replaced by a NetworkScanningFragment in retry mode. Each resume asks for a new scan through a
 * UI event, and the list's scroll state is kept in a field across save and view recreation.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.beans.NetworkItemLayout;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment displaying WiFi Networks to connect to.
 */
public class NetworkListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetworkItemLayout.OnNetworkActionListener {

    /** the network list. */
    private ListView networkList;
    /** The network list adapter. */
    private NetworkListAdapter networkListAdapter;
    /** The restore network list. */
    @RuntimeMarker
    private Parcelable restoreNetworkList;
    /** The networks. */
    private List<ServerInfo> networks = new ArrayList<ServerInfo>();

    /** The selected item's details. */
    private ServerInfo selectedItemDetails;

    /**
     * The parent activity.
     */
    private ConnectToActivity parentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // parentActivity stays null for any other host, but onTemplateChanged dereferences it, so
        // this fragment needs a ConnectToActivity host.
        if (activity instanceof ConnectToActivity) {
            parentActivity = (ConnectToActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI
        networkList = (ListView) getView().findViewById(R.id.networkList);
        // The networks list given to the adapter is the one
        // populateListWithExistingScannedNetworks refills before it calls notifyDataSetChanged.
        networkListAdapter = new NetworkListAdapter(networks);
        networkList.setAdapter(networkListAdapter);
        networkList.setOnItemClickListener(this);

        // Applies the scroll state captured in onSaveInstanceState once, then clears it so a later
        // view creation starts fresh.
        if (restoreNetworkList != null) {
            networkList.onRestoreInstanceState(restoreNetworkList);
            restoreNetworkList = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // networkList is null until the view exists, so state is captured only after that. It is
        // kept in a field, not written to outState.
        if (networkList != null) {
            restoreNetworkList = networkList.onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedItemDetails is recorded even for a visible network, but only networks where
        // isVisible() is false go on to open details.
        selectedItemDetails = (ServerInfo) parent.getItemAtPosition(position);

        if (selectedItemDetails.isVisible()) {
            return;
        }

        // The details fragment gets the network as a serializable argument, replaces the container
        // content and joins the back stack, so Back returns to this list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        NetworkDetailsFragment networkDetailsFragment = new NetworkDetailsFragment();
        Bundle selectedNetworkBundle = new Bundle();
        selectedNetworkBundle.putSerializable(getString(R.string.param_selected_network),
                selectedItemDetails);
        networkDetailsFragment.setArguments(selectedNetworkBundle);
        fragmentTransaction.replace(R.id.fragmentContainer, networkDetailsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Adds the network to the list
     *
     * @param networksToAdd the networks to add
     */
    private void populateListWithExistingScannedNetworks(Collection<ServerInfo> networksToAdd) {
        // Clearing first makes each template replace the list rather than append to it. Names that
        // are null or empty are dropped, because TextUtils.isEmpty covers both.
        networks.clear();
        for (ServerInfo serverInfo : networksToAdd) {
            if (!TextUtils.isEmpty(serverInfo.getName())) {
                networks.add(serverInfo);
            }
        }
        // Hidden networks sort ahead of others and ties compare equal. Collections.sort is stable,
        // so received order holds within each group: A, H1, B, H2 becomes H1, H2, A, B.
        Collections.sort(networks, new Comparator<ServerInfo>() {
            @Override
            public int compare(ServerInfo lhs, ServerInfo rhs) {
                if (lhs.isHidden() == rhs.isHidden()) {
                    return 0;
                }
                return lhs.isHidden() ? -1 : 1;
            }
        });
        networkListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof test is already false for a null activity. A scan request is dispatched
        // on every resume.
        if (getActivity() != null && getActivity() instanceof ConnectToActivity) {
            getActivity().supportInvalidateOptionsMenu();
        }
        dispatchUiEvent(BusEvents.UiEvent.UI_START_SCANNING_NETWORKS, null);
    }

    @Override
    protected void onTemplateChanged(Bundle templateData) {
        super.onTemplateChanged(templateData);
        String ssid = templateData.getString(getString(R.string.param_template_wifi_name));
        ActionBar actionBar = parentActivity.getSupportActionBar();
        // The title is the connect-to-internet string formatted with the template's WiFi name.
        actionBar.setTitle(String.format(getString(R.string.conn_actions_connect_sw_to_internet), ssid));

        if (templateData.containsKey(getString(R.string.param_template_scanned_networks))) {
            // We have already anything scanned. Let's populate the list with it
            DocumentLists networkList = (DocumentLists) templateData.getSerializable(getString(R.string
                    .param_template_scanned_networks));

            // A missing scan-error key leaves scanError false.
            boolean scanError = false;

            if (templateData.containsKey(getString(R.string.param_template_scan_error))) {
                scanError = templateData.getBoolean(getString(R.string.param_template_scan_error),
                        false);
            }

            // A non-empty scan result populates the list even when an error is also flagged. An
            // empty or null result with an error switches to retry, and without an error leaves
            // the list unchanged.
            if (networkList != null && networkList.getItems().size() > 0) {
                populateListWithExistingScannedNetworks(networkList.getItems());
            } else if (scanError) {
                // Switch to a new fragment for a retry sequence
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                NetworkScanningFragment newNetworkScan = new NetworkScanningFragment();
                Bundle newNetworkScanArgs = new Bundle();
                // The error flag travels as an argument, which NetworkScanningFragment reads in
                // onViewCreated to show its retry button.
                newNetworkScanArgs.putBoolean(getString(R.string.param_template_scan_error), scanError);
                newNetworkScan.setArguments(newNetworkScanArgs);
                fragmentTransaction.replace(R.id.fragmentContainer, newNetworkScan);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Unlike commit(), this does not throw if the activity state is already saved. No
                // back-stack entry is added, so Back does not return to the list.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onNetworkActionClicked(ServerInfo item) {
        // selectedItemDetails changes only for visible networks, yet details open for every item.
        // The extra is_action flag separates this path from a plain tap in onItemClick.
        if (item.isVisible()) {
            selectedItemDetails = item;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        NetworkDetailsFragment networkDetailsFragment = new NetworkDetailsFragment();
        Bundle selectedNetworkBundle = new Bundle();
        selectedNetworkBundle.putSerializable(getString(R.string.param_selected_network), item);
        selectedNetworkBundle.putBoolean(getString(R.string.param_selected_network_is_action), true);
        networkDetailsFragment.setArguments(selectedNetworkBundle);
        fragmentTransaction.replace(R.id.fragmentContainer, networkDetailsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Adapter used in the network list.
     */
    private class NetworkListAdapter extends ItemListAdapter<ServerInfo> {

        /**
         * Instantiates a new network list adapter.
         *
         * @param items the items
         */
        public NetworkListAdapter(List<ServerInfo> items) {
            super(items);
        }

        @Override
        protected View createViewFromResource(int position, View convertView, ViewGroup parent) {
            NetworkItemLayout itemView;

            // A recycled view is reused only if it is a NetworkItemLayout; otherwise the row
            // layout is inflated without a parent.
            if (convertView != null && convertView instanceof NetworkItemLayout) {
                itemView = (NetworkItemLayout) convertView;
            } else {
                itemView = (NetworkItemLayout) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.network_item_layout, null);
            }

            ServerInfo currentNetwork = getItem(position);
            // Binding with this fragment as the listener routes each row's action button to
            // onNetworkActionClicked. The tag keeps the row's network.
            itemView.bind(currentNetwork, NetworkListFragment.this);
            itemView.setTag(currentNetwork);

            return itemView;
        }
    }
}
