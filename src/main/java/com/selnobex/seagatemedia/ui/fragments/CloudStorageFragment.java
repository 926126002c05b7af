/*
 * Shows the cloud services the user can link, or an empty-state screen when the device's
 * AuthorizeCloudServiceRequest API version is below 2. In the available case a progress view is
 * shown until template tags carrying the available-clouds entry arrive. That entry refills the
 * shared clouds list and makes the list visible. onResume asks the cloud sync presenter for a
 * refresh that feeds this path. Tapping a cloud checks internet access behind a non-cancelable
 * dialog, then tells the host, through CloudListListener, whether a linked or unlinked cloud was
 * chosen. The empty state can offer a restart that stops the controllers and relaunches the main
 * activity in a new task.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request2.AuthorizeCloudServiceRequest;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing cloud options.
 */
public class CloudStorageFragment extends BaseFragment {

    // minimum API version of AuthorizeCloudServiceRequest required for cloud storage
    private static final int AUTHORIZE_TOKEN_API_VERSION = 2;
    private CloudsAdapter cloudsAdapter;
    protected ListView cloudsList;
    private TextView description;
    /**
     * Set in onCreateView and read by onTemplateChanged. In the empty-state layout the list views,
     * adapter and progress view are never assigned.
     */
    private boolean isCloudStorageAvailable;
    private CloudListListener listener;
    private LinearLayout loadingProgress;
    private Button restart;
    private View rootView;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list.
     */
    private List<CloudItem> clouds = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that don't implement CloudListListener leave listener unset.
        if (activity instanceof CloudListListener) {
            listener = (CloudListListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The API check decides which layout is inflated. Both helpers assign rootView, which is
        // then returned.
        isCloudStorageAvailable = isCloudStorageAvailable();

        if (isCloudStorageAvailable) {
            initCloudStorageViews(inflater, container);
        } else {
            initCloudStorageEmptyStateViews(inflater, container);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusinessManager manager = ServiceLocator.get(BusinessManager.class);
        // super.onResume has already pushed the current template tags, so a cached cloud list can
        // appear before this refresh answers through onTemplateChanged.
        manager.cloudSyncPresenter.refreshServices(-1);
    }

    @Override
    protected void onTemplateChanged(Bundle templateTags) {
        super.onTemplateChanged(templateTags);
        // Both conditions are needed: unrelated template updates may lack the tag, and in the
        // empty state the list views were never created.
        if (templateTags.containsKey(getString(R.string.param_available_clouds)) && isCloudStorageAvailable) {
            final DocumentLists lists = (DocumentLists) templateTags.getSerializable(getString(R.string.param_available_clouds));
            clouds.clear();
            clouds.addAll(lists.getItems());
            cloudsAdapter.notifyDataSetChanged();
            loadingProgress.setVisibility(View.GONE);
            cloudsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener to know when user has selected a cloud.
     */
    public interface CloudListListener {

        /**
         * Method called when an already signed in cloud has been selected.
         *
         * @param cloudType Cloud type selected
         */
        void onLinkedCloudSelected(int cloudType);

        /**
         * Method called when a not signed in yet cloud has been selected.
         *
         * @param cloudType Cloud type selected
         */
        void onUnlinkedCloudSelected(int cloudType);
    }

    private void openMainActivity() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK plus CLEAR_TASK discards the existing back stack, leaving the main activity
        // alone in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean isCloudStorageAvailable() {
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        // Example: a device reporting version 1 for this request gets the empty state; version 2
        // or higher gets the cloud list.
        return businessManager.appState.getApiVersion(AuthorizeCloudServiceRequest.class) >= AUTHORIZE_TOKEN_API_VERSION;
    }

    private void setEmptyStateDescription() {
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        String deviceName = businessManager.appState.getDevice().getName();
        // Joins the two messages with the platform line separator: the no-button text first, then
        // the button text that names the device.
        final String newLine = System.getProperty("line.separator");
        final String buttonAvailable = String.format(getString(R.string.empty_state_screen_message_with_button_available), deviceName);
        final Resources resources = getResources();
        final String buttonNotAvailable = resources.getString(R.string.empty_state_screen_message_no_button_available);
        description.setText(buttonNotAvailable + newLine + buttonAvailable);
    }

    private void initCloudStorageViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_cloud_storage, container, false);
        cloudsList = (ListView) rootView.findViewById(R.id.cloudsList);
        loadingProgress = (LinearLayout) rootView.findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.VISIBLE);

        cloudsAdapter = new CloudsAdapter(clouds);
        cloudsList.setAdapter(cloudsAdapter);
        cloudsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView,
                                    final View view, final int position, long id) {

                // Indeterminate and non-cancelable, so it blocks further taps while the internet
                // check runs.
                final ProgressDialog progressDlg =
                        ProgressDialog.show(view.getContext(), null,
                                view.getContext().getText(R.string.loading_items_message),
                                true);

                progressDlg.setCancelable(false);
                ServiceLocator.get(BusinessManager.class)
                        .networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
                    @Override
                    public void onInternetVerified(final InternetAvailability internetAvailability) {
                        // Run in UI thread
                        if (getActivity() != null) {
                            // Dialog and Toast work is posted to the UI thread. If the fragment no
                            // longer has an activity, nothing is posted.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDlg.dismiss();
                                    if (InternetAvailability.INTERNET_AVAILABLE != internetAvailability) {
                                        Toast.makeText(view.getContext(),
                                                R.string.clouds_missing_internet,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        // Each row view is tagged with its CloudItem, so the
                                        // tapped view yields the item without using position.
                                        final CloudItem item = (CloudItem) view.getTag();
                                        if (item.isLinked()) {
                                            listener.onLinkedCloudSelected(item.getType());
                                        } else {
                                            listener.onUnlinkedCloudSelected(item.getType());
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

    private void initCloudStorageEmptyStateViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_cloud_storage_empty_state, container, false);

        restart = (Button) rootView.findViewById(R.id.button_restart_empty_state);
        description = (TextView) rootView.findViewById(R.id.description_empty_state);

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        // The restart button only appears while a device is connected, because its description
        // names that device.
        if (businessManager.appState.isConnected()) {
            setEmptyStateDescription();
            restart.setVisibility(View.VISIBLE);
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusinessManager manager = ServiceLocator.get(BusinessManager
                            .class);
                    // Controllers are stopped before the relaunch, so the new MainActivity starts
                    // in a cleared task.
                    manager.stopControllers();
                    openMainActivity();
                }
            });
        } else {
            restart.setVisibility(View.GONE);
            final Resources resources = getResources();
            final String buttonNotAvailable = resources.getString(R.string.empty_state_screen_message_no_button_available);
            description.setText(buttonNotAvailable);
        }
    }

    private class CloudsAdapter extends ItemListAdapter<CloudItem> {
        public CloudsAdapter(List<CloudItem> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int index, View convertView,
                                           ViewGroup parent) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            CloudItem item = getItem(index);
            // A new row is inflated on every call; convertView is not reused.
            convertView = vi.inflate(R.layout.cloud_item, null);

            final ImageView image = (ImageView) convertView.findViewById(R.id.cloudIcon);
            // Type 0 shows dropbox_folder_thumb, and every other type shows drive_folder_thumb.
            image.setImageResource((item.getType() == 0) ? R.drawable.dropbox_folder_thumb : R.drawable.drive_folder_thumb);

            // Type -1 falls back to the default title. The title appears only in the sign-in
            // prompt for unlinked clouds; linked ones show the account name instead.
            final String title = (item.getType() != -1) ? getString(CloudItem.getTitleResource(item.getType())) : getString(R.string.default_title);
            final String info = (item.isLinked()) ? String.format(getString(R.string.signed_in), item.getAccountName()) :
                    String.format(getString(R.string.cloud_sign_in_or_create_account), title);

            final TextView textView = (TextView) convertView.findViewById(R.id.cloudName);

            textView.setText(info);
            // The click listener reads this tag back to find the tapped cloud.
            convertView.setTag(item);
            return convertView;
        }
    }
}
