/*
 * Lists the available remote access services and hands a tapped service to the host activity as
 * either linked or unlinked. When the view is created it shows a loading indicator and checks
 * internet access, showing a toast if there is none or if a concurrent connection blocks remote
 * access. The service list arrives later through onTemplateChanged, which refills the list shared
 * with the adapter and swaps the loading indicator for the list. Each tap repeats the internet and
 * connection checks behind a blocking progress dialog before calling the listener. onResume asks
 * the source helper to refresh.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.uicommon.model.RemoteAccessItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.List;

public class RemoteAccessRootFragment extends BaseFragment {

    private LinearLayout loadingProgress;

    protected ListView remoteAccessList;

    private RemoteAccessAdapter remoteAccessAdapter;

    /**
     * This is the same list object that is handed to the adapter. onTemplateChanged edits it in
     * place and then notifies the adapter.
     */
    private List<RemoteAccessItem> remoteAccessServices = new ArrayList<>();

    /**
     * Holds the attached activity when it implements RemoteAccessListListener and is null
     * otherwise. Item taps call it.
     */
    private RemoteAccessListListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof RemoteAccessListListener){
            listener = (RemoteAccessListListener) activity;
        }
    }

    /**
     * Both callbacks receive the service type of the tapped item, which is read from the row's
     * tag.
     */
    public interface RemoteAccessListListener {

        void onLinkedRemoteAccessSelected(int accountType);

        void onUnlinkedRemoteAccessSelected(int accountType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_access_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view that onCreateView just produced.
        remoteAccessList = (ListView) getView().findViewById(R.id.remoteAccessList);
        loadingProgress = (LinearLayout) getView().findViewById(R.id.loadingProgress);

        // The loading indicator stays visible until onTemplateChanged receives the service list.
        loadingProgress.setVisibility(View.VISIBLE);

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        businessManager.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
            @Override
            public void onInternetVerified(final InternetAvailability internetAvailability) {
                // The answer can come after the fragment has detached, so nothing is shown when
                // there is no activity.
                if (getActivity() != null) {
                    // The toasts are posted to the UI thread through the activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (InternetAvailability.INTERNET_AVAILABLE != internetAvailability) {
                                Toast.makeText(view.getContext(), getText(R.string.clouds_missing_internet).toString(), Toast.LENGTH_LONG).show();
                            } else {
                                final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                                NetworkType networkType = businessManager.networkMonitor.getNetworkType();
                                // The warning appears only when all three conditions hold: the
                                // network is not mobile, SaaS is off, and the app runs in
                                // CONCURRENT mode.
                                if (networkType != NetworkType.Mobile && !businessManager.networkStateManager.isSaasEnabled()
                                        && businessManager.appState.getExecutionMode() == ExecutionMode.CONCURRENT) {
                                    Toast.makeText(view.getContext(), R.string.ra_concurrent_connection, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
        });

        remoteAccessAdapter = new RemoteAccessAdapter(remoteAccessServices);

        remoteAccessList.setAdapter(remoteAccessAdapter);
        remoteAccessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A dialog that cannot be cancelled blocks further taps until the internet check
                // answers.
                final ProgressDialog progressDlg = ProgressDialog.show(view.getContext(), null, view.getContext().getText(R.string.loading_items_message), true);
                progressDlg.setCancelable(false);

                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                businessManager.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
                    @Override
                    public void onInternetVerified(final InternetAvailability internetAvailability) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before any branch runs, so every
                                    // outcome closes it.
                                    progressDlg.dismiss();
                                    if (InternetAvailability.INTERNET_AVAILABLE != internetAvailability) {
                                        Toast.makeText(view.getContext(), getText(R.string.clouds_missing_internet).toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                                        NetworkType networkType = businessManager.networkMonitor.getNetworkType();
                                        if (networkType != NetworkType.Mobile && !businessManager.networkStateManager.isSaasEnabled()
                                                && businessManager.appState.getExecutionMode() == ExecutionMode.CONCURRENT) {
                                            Toast.makeText(view.getContext(), R.string.ra_concurrent_connection, Toast.LENGTH_LONG).show();
                                        } else {
                                            // The row's tag holds its item, which the adapter set
                                            // when it built the row.
                                            RemoteAccessItem remoteAccessItem = (RemoteAccessItem) view.getTag();
                                            // A service of type 0 past the cutoff date has its row
                                            // disabled instead of being opened. Every other item
                                            // goes to the linked or unlinked callback.
                                            if (remoteAccessItem.getServiceType() == 0 && SettingsPreferences.isPastCutoffDate()) {
                                                view.setEnabled(false);
                                            } else if (remoteAccessItem.isLinked()) {
                                                listener.onLinkedRemoteAccessSelected(remoteAccessItem.getServiceType());
                                            } else {
                                                listener.onUnlinkedRemoteAccessSelected(remoteAccessItem.getServiceType());
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        businessManager.sourceHelper.refresh();
    }

    @Override
    protected void onTemplateChanged(Bundle bundle) {
        super.onTemplateChanged(bundle);
        // Bundles without the service list key are ignored and leave the loading indicator
        // showing.
        if (bundle.containsKey(getString(R.string.param_available_remote_access_services))) {
            DocumentLists items = (DocumentLists) bundle.getSerializable(getString(R.string.param_available_remote_access_services));
            // The contents are replaced rather than appended, so a repeated update holds no
            // duplicates.
            remoteAccessServices.clear();
            remoteAccessServices.addAll(items.getItems());
            remoteAccessAdapter.notifyDataSetChanged();
            loadingProgress.setVisibility(View.GONE);
            remoteAccessList.setVisibility(View.VISIBLE);
        }
    }

    private class RemoteAccessAdapter extends ItemListAdapter<RemoteAccessItem> {

        public RemoteAccessAdapter(List<RemoteAccessItem> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and does not reuse convertView.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            RemoteAccessItem item = getItem(position);

            View itemView = inflater.inflate(R.layout.remote_access_item, null);

            ImageView icon = (ImageView) itemView.findViewById(R.id.remoteAccessIcon);

            icon.setImageResource(item.getIconResId());

            // Type 0 maps to one product name and any other type to the second.
            String serviceName = item.getServiceType() == 0 ? getString(R.string.product_name_cirrus) : getString(R.string.product_name_cumulus);
            // Linked rows show the service and account name, while unlinked rows show a connect
            // prompt for the service.
            String title = item.isLinked() ?
                    String.format(getString(R.string.ra_connected), serviceName, item.getAccountName()) :
                    String.format(getString(R.string.ra_connect_to), serviceName);

            TextView tv = (TextView) itemView.findViewById(R.id.remoteAccessName);
            // The tag carries the item to the click handler, which reads it back with getTag.
            itemView.setTag(item);

            // Past the cutoff date, type 0 rows are dimmed to an alpha of 0.6 with their text at
            // 0.4, and the title is replaced by a fixed message; tapping such a row disables it.
            if (item.getServiceType() == 0 && SettingsPreferences.isPastCutoffDate()) {
                itemView.setAlpha(0.6f);
                tv.setAlpha(0.4f);
                title = getString(R.string.tappin_remote_access_list);
            }

            tv.setText(title);

            return itemView;
        }
    }
}
