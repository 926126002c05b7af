/*
 * Shows the current alerts in a ListView and displays a separate empty view when there are none. A
 * tapped alert goes to the hosting activity if that activity implements NotificationClickListener.
 * The fragment owns one list, appNotifications, and the adapter is built on it;
 * onNotificationsUpdate refills that same list and then calls the adapter's notifyDataSetChanged,
 * which rebuilds the id map before the rows are redrawn. Each row is a NotificationItem given a
 * UINotification picked by alert type in getCorrespondingUiNotification. The listener is taken in
 * onAttach and cleared in onDetach.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.views.NotificationItem;
import com.selnobex.seagatemedia.ui.views.notifications.AutoUploadNotification;
import com.selnobex.seagatemedia.ui.views.notifications.AutoUploadProgressNotification;
import com.selnobex.seagatemedia.ui.views.notifications.BatteryLowUINotification;
import com.selnobex.seagatemedia.ui.views.notifications.BuildingMediaNotification;
import com.selnobex.seagatemedia.ui.views.notifications.ConnectToInternetNotification;
import com.selnobex.seagatemedia.ui.views.notifications.DeviceSecurityNotification;
import com.selnobex.seagatemedia.ui.views.notifications.DownloadingNotification;
import com.selnobex.seagatemedia.ui.views.notifications.FeaturesTourNotification;
import com.selnobex.seagatemedia.ui.views.notifications.FileBrowserNotification;
import com.selnobex.seagatemedia.ui.views.notifications.FileOperationsNotification;
import com.selnobex.seagatemedia.ui.views.notifications.FwUpdateNotification;
import com.selnobex.seagatemedia.ui.views.notifications.FwUpdateReadyNotification;
import com.selnobex.seagatemedia.ui.views.notifications.IncomingShareAvailableNotification;
import com.selnobex.seagatemedia.ui.views.notifications.MobileTransfersPermissionNotification;
import com.selnobex.seagatemedia.ui.views.notifications.NetworkConnectionLostNotification;
import com.selnobex.seagatemedia.ui.views.notifications.NowPlayingNotification;
import com.selnobex.seagatemedia.ui.views.notifications.OpenWebBoardNotification;
import com.selnobex.seagatemedia.ui.views.notifications.PassThroughNotification;
import com.selnobex.seagatemedia.ui.views.notifications.RateAppNotification;
import com.selnobex.seagatemedia.ui.views.notifications.RemoteShareReadyNotification;
import com.selnobex.seagatemedia.ui.views.notifications.SMSDiskSpaceNotification;
import com.selnobex.seagatemedia.ui.views.notifications.SdCardAvailableNotification;
import com.selnobex.seagatemedia.ui.views.notifications.ServerUnreachableNotification;
import com.selnobex.seagatemedia.ui.views.notifications.ServerZombieNotification;
import com.selnobex.seagatemedia.ui.views.notifications.SetupCloudsNotification;
import com.selnobex.seagatemedia.ui.views.notifications.SetupRemoteAccessNotification;
import com.selnobex.seagatemedia.ui.views.notifications.TelemetryNotification;
import com.selnobex.seagatemedia.ui.views.notifications.UINotification;
import com.selnobex.seagatemedia.ui.views.notifications.UploadingNotification;
import com.selnobex.seagatemedia.ui.views.notifications.WifiOnStandbyNotification;
import com.selnobex.seagatemedia.uicommon.args.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsFragment extends BaseFragment {
    /**
     * Created in onViewCreated. A refresh that changes the list calls notifyDataSetChanged on it,
     * so updates must not reach this fragment before its view exists.
     */
    private NotificationsAdapter adapter;
    /**
     * Shared with the adapter by reference. It is only ever changed in place with clear and addAll
     * and is never reassigned, so this field and the adapter keep pointing at the same list.
     */
    private List<Alert> appNotifications = new ArrayList<Alert>();
    /**
     * The attached activity when it implements NotificationClickListener, otherwise null.
     */
    private NotificationClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves listener null, so row taps are
        // ignored rather than failing a cast.
        if (activity instanceof NotificationsFragment.NotificationClickListener) {
            listener = (NotificationClickListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late click cannot call into an activity this fragment no longer
        // belongs to.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_fragment, container, false);
        ListView notificationsList = (ListView) view.findViewById(R.id.notificationsList);
        // The ListView hides itself and shows notificationsEmpty whenever its adapter reports zero
        // items, including before the first update arrives.
        notificationsList.setEmptyView(view.findViewById(R.id.notificationsEmpty));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView notificationsList = (ListView) view.findViewById(R.id.notificationsList);
        // The adapter is given appNotifications, the same list that onNotificationsUpdate later
        // refills.
        adapter = new NotificationsAdapter(appNotifications);
        notificationsList.setAdapter(adapter);
        notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onNotificationClicked((Alert) parent.getItemAtPosition(position));
                }
            }
        });
    }

    /**
     * Refreshes the list when the number of notifications changed or the drawer is open.
     */
    @Override
    protected void onNotificationsUpdate(List<Alert> notifications) {
        // Returns without refreshing when the fragment is detached (getActivity is null) or hosted
        // by anything other than MainActivity, because only MainActivity provides isDrawerOpen.
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            // Example: the list shows 3 alerts. An update with 4 refreshes at once, but an update
            // with a different 3 refreshes only if isDrawerOpen(5) is true, so same-size changes
            // wait until the drawer is open.
            if (appNotifications.size() != notifications.size()
                    || ((MainActivity) activity).isDrawerOpen(5)) {
                appNotifications.clear();
                appNotifications.addAll(notifications);
                // Goes through the adapter's override, which rebuilds the id map before observers
                // are told of the change.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter over the alert list that declares stable ids, using as each alert's id the index it
     * had at the last notifyDataSetChanged.
     */
    private class NotificationsAdapter extends ItemListAdapter<Alert> {
        /**
         * Keyed by Alert equality. createStableIds only adds or overwrites entries, so alerts that
         * have left the list keep their old entries.
         */
        HashMap<Alert, Integer> mIdMap = new HashMap<Alert, Integer>();

        public NotificationsAdapter(List<Alert> objects) {
            super(objects);
        }

        private void createStableIds() {
            // Example: for [a, b, c] this maps a to 0, b to 1 and c to 2. If two entries are
            // equal, the later index overwrites the earlier one.
            for (int i = 0; i < mObjects.size(); ++i) {
                mIdMap.put(mObjects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            Alert item = getItem(position);
            // The stored Integer is unboxed and widened to long; it is the index recorded for this
            // alert by the latest createStableIds pass.
            return mIdMap.get(item);
        }

        @Override
        public void notifyDataSetChanged() {
            // Ids are rebuilt first so that any getItemId call made after observers are notified
            // sees the new list. Calling super first could hand out indexes from the previous
            // contents.
            createStableIds();
            super.notifyDataSetChanged();
        }

        @Override
        public View createViewFromResource(int position, View convertView, ViewGroup parent) {
            NotificationItem notification;
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            // Inflated with no parent and then cast, so the root of notification_item must be a
            // NotificationItem. convertView is not consulted, so each call builds a new row.
            notification = (NotificationItem) vi.inflate(R.layout.notification_item, null);
            // For an alert type with no case in getCorrespondingUiNotification, this passes null
            // to setNotification.
            notification.setNotification(getCorrespondingUiNotification(getItem(position)));
            return notification;
        }

        @Override
        public boolean hasStableIds() {
            // Tells the ListView that getItemId values identify the same item across data changes.
            return true;
        }
    }

    /**
     * Returns suitable UI notification for specified notification.
     *
     * @param notification Notification.
     * @return UI notification.
     */
    private UINotification getCorrespondingUiNotification(Alert notification) {
        // Maps each alert type to its view class. A null type throws NullPointerException here, as
        // any switch on an enum does.
        switch (notification.getType()) {
            case NETWORK_CONNECTION_LOST:
                return new NetworkConnectionLostNotification(notification);

            case REMOTE_SHARE_FILES_READY:
                return new RemoteShareReadyNotification(notification);

            case SERVER_UNREACHABLE:
                return new ServerUnreachableNotification(notification);

            case SERVER_ZOMBIE:
                return new ServerZombieNotification(notification);

            case BATTERY_LOW:
                return new BatteryLowUINotification(notification);

            case BUILDING_MEDIA_LIBRARY:
                return new BuildingMediaNotification(notification);

            case TELEMETRY:
                return new TelemetryNotification(notification);

            case PASS_THROUGH:
                return new PassThroughNotification(notification);

            case DEVICE_SECURITY:
                return new DeviceSecurityNotification(notification);

            case RATE_APP:
                return new RateAppNotification(notification);

            case NOW_PLAYING:
                return new NowPlayingNotification(notification);

            case CONNECT_TO_INTERNET:
                return new ConnectToInternetNotification(notification);

            case SETUP_CLOUDS:
                return new SetupCloudsNotification(notification);

            case SETUP_REMOTE_ACCESS:
                return new SetupRemoteAccessNotification(notification);

            // Both disk-space states share one view class, which receives the alert and therefore
            // its type.
            case SERVER_LOW_DISK_SPACE:
            case SERVER_DISK_FULL:
                return new SMSDiskSpaceNotification(notification);

            case FEATURES_TOUR:
                return new FeaturesTourNotification(notification);

            case DOWNLOADS:
                return new DownloadingNotification(notification);

            case UPLOADS:
                return new UploadingNotification(notification);

            case AUTO_UPLOADS:
                return new AutoUploadProgressNotification(notification);

            case FILE_OPERATIONS:
                return new FileOperationsNotification(notification);

            case MOBILE_TRANSFERS_PERMISSION:
                return new MobileTransfersPermissionNotification(notification);

            case FW_UPDATE_AVAILABLE:
                return new FwUpdateNotification(notification);

            case FW_UPDATE_READY:
                return new FwUpdateReadyNotification(notification);

            case SDCARD_AVAILABLE:
                return new SdCardAvailableNotification(notification);

            case GETTING_STARTED_AUTO_UPLOAD:
                return new AutoUploadNotification(notification);

            case INCOMING_SHARE_AVAILABLE:
                return new IncomingShareAvailableNotification(notification);

            case FILE_BROWSER:
                return new FileBrowserNotification(notification);

            case WIFI_ON_STANDBY:
                return new WifiOnStandbyNotification(notification);

            case WEB_BOARD:
                return new OpenWebBoardNotification(notification);
        }
        // Reached for any type without a case; the caller passes this null on to the row.
        return null;
    }

    /**
     * Simple interface to handle click on the notification item.
     */
    public interface NotificationClickListener {
        /**
         * Called from the list's item-click handler, on the main thread, with the Alert of the
         * tapped row.
         */
        void onNotificationClicked(Alert notification);
    }
}
