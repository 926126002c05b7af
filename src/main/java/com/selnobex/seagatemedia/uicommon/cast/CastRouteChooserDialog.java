/*
 * Shows one device chooser that merges MediaRouter routes and Connect SDK ConnectableDevice
 * entries into a single list. When the dialog attaches to its window it registers a discovery
 * listener, schedules discovery to start 240 ms later on a new thread, and loads the devices
 * already known. MediaRouter's refreshRoutes callback and the discovery listener each rebuild only
 * their own source list. updateMainList then concatenates both lists into castDevices, which
 * RouteAdapter displays. A click selects the route or device, reports the model name to analytics
 * and dismisses. isFireTVSelected is kept across instance-state saves and makes detachment leave
 * discovery running.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.R;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.CastDevice;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.DeviceStatsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.network.NetworkType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

/**
 * Extends {@link MediaRouteChooserDialog} to combined google cast & LG sdk cast to a single device
 * list.
 */
public class CastRouteChooserDialog extends MediaRouteChooserDialog {

    /**
     * Bundle key under which onSaveInstanceState stores isFireTVSelected and
     * onRestoreInstanceState reads it back.
     */
    private final String FIRE_TV_SELECTION_KEY = "fire_tv_selection_key";

    /**
     * LG cast device discovery listener.
     */
    private LgCastDiscoveryEventListener mLGCastDiscoveryListener;

    /**
     * The {@link Handler} to start/stop the LG SDK cast discovery.
     */
    private Handler lgHandler = new Handler();

    /**
     * The {@link java.util.List} combining cast devices of Google cast and LG cast devices.
     * <p/>
     * The List only contains {@link MediaRouter.RouteInfo} & {@link ConnectableDevice}.
     */
    private final List<Object> castDevices = new ArrayList<>();

    /**
     * The {@link java.util.List} of Google cast device, containing {@link
     * MediaRouter.RouteInfo}..
     */
    private final List<MediaRouter.RouteInfo> googleCastDevices = new ArrayList<>();

    /**
     * The {@link java.util.List} of LG cast devices, containing {@link
     * ConnectableDevice}..
     */
    private final List<ConnectableDevice> lgCastDevices = new ArrayList<>();

    /**
     * GOOGLE_LOCK guards the rebuild of googleCastDevices, LG_LOCK the rebuild of lgCastDevices,
     * and MAIN_LOCK the clear-and-merge of castDevices, so each rebuild and the merge can each run
     * from a different caller.
     */
    private final Object MAIN_LOCK = new Object();
    private final Object GOOGLE_LOCK = new Object();
    private final Object LG_LOCK = new Object();

    /**
     * Set true only when a clicked device's connected service names equal "FireTV" ignoring case,
     * reset on every click, and read by stopLGCastDiscovery.
     */
    private volatile boolean isFireTVSelected;

    /**
     * The media router used to discover Google cast devices.
     */
    private MediaRouter mChromecastRouter;

    /**
     * Adapter to manage the list of {@link #castDevices}.
     */
    private RouteAdapter mAdapter;

    /**
     * The list view which contains all the cast device.
     */
    private ListView mListView;

    /**
     * The SDK manager for LG cast SDK.
     */
    private ConnectSDKManager mLgSDKCastManager;

    /**
     * Default cast icon.
     */
    private Drawable mDefaultIcon;
    /**
     * mTvIcon serves TV routes, routes of any other device type and every ConnectableDevice; the
     * speaker icons serve speaker routes and route groups.
     */
    private Drawable mTvIcon;
    private Drawable mSpeakerIcon;
    private Drawable mSpeakerGroupIcon;

    /**
     * Indicates whether the dialog is attached to the window.
     */
    private boolean mAttachedToWindow;

    public CastRouteChooserDialog(Context context) {
        // Theme 0 lets the superclass choose its default theme.
        this(context, 0);
    }

    public CastRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        // init runs in the constructor so the router, the SDK manager, the listener and the icons
        // exist before onCreate and onAttachedToWindow use them.
        init();
    }

    /**
     * Init.
     */
    private void init() {
        Context context = getContext();
        mChromecastRouter = MediaRouter.getInstance(context);

        // The same manager supplies the discovery manager for listener registration, for start and
        // stop, and for reading compatible devices.
        mLgSDKCastManager = CastLaunchManager.getInstance().getConnectSDKManager(context);

        mLGCastDiscoveryListener = new LgCastDiscoveryEventListener();

        mDefaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_vol_type_tv_dark);
        mTvIcon = ContextCompat.getDrawable(context, R.drawable.ic_vol_type_tv_dark);
        mSpeakerIcon = ContextCompat.getDrawable(context, R.drawable.ic_vol_type_speaker_dark);
        mSpeakerGroupIcon = ContextCompat.getDrawable(context, R.drawable.ic_vol_type_speaker_group_dark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps castDevices itself, so updateMainList only refills that list and calls
        // notifyDataSetChanged; no new adapter is ever set.
        mAdapter = new RouteAdapter(getContext(), castDevices);
        mListView = (ListView) findViewById(R.id.mr_chooser_list);
        mListView.setAdapter(mAdapter);
        // The adapter doubles as the click listener, so a click resolves its item through the same
        // getItem positions the view shows.
        mListView.setOnItemClickListener(mAdapter);
        // The empty view stays visible while castDevices has no entries.
        mListView.setEmptyView(findViewById(android.R.id.empty));
        TextView titleView = (TextView) findViewById(R.id.mr_chooser_title);
        // The stock title view is hidden when present, and the title is set through the delegate
        // to the cast_to string instead.
        TextView title = (TextView) findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        getDelegate().setTitle(getContext().getString(com.selnobex.goflexsatellite.R.string.cast_to));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean(FIRE_TV_SELECTION_KEY, isFireTVSelected);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read before super so the flag is back before any later detach consults it; a bundle
        // without the key yields false.
        isFireTVSelected = savedInstanceState.getBoolean(FIRE_TV_SELECTION_KEY, false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        // Set before the refresh calls below, because refreshRoutes and refreshLGCastRoutes do
        // nothing while this is false.
        mAttachedToWindow = true;
        super.onAttachedToWindow();
        startLGCastDiscovery();
        // Discovery starts only after its 240 ms delay, so this call lists at once the devices the
        // discovery manager already knows.
        refreshLGCastRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared first so refresh callbacks that arrive after detachment skip the adapter.
        mAttachedToWindow = false;
        stopLGCastDiscovery();
        super.onDetachedFromWindow();
    }

    /**
     * Start LG SDK cast discovery.
     */
    private void startLGCastDiscovery() {
        mLgSDKCastManager.getDiscoveryManager().addListener(mLGCastDiscoveryListener);
        // Post a delayed discovery on a background thread.
        if (lgHandler != null) {
            // Drops any pending start or stop runnable. Example: attach, then detach within 240
            // ms; the stop's own removeCallbacksAndMessages cancels the pending start, so
            // discovery is never started.
            lgHandler.removeCallbacksAndMessages(null);
            // The handler was created on the thread that built the dialog, so the delayed runnable
            // runs on that looper and hands startDiscovery to a new thread to keep it off that
            // looper.
            lgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLgSDKCastManager != null) {
                                mLgSDKCastManager.startDiscovery();
                            }
                        }
                    }).start();
                }
            }, 240);
        }
    }

    /**
     * Stop LG SDK cast discovery.
     */
    private void stopLGCastDiscovery() {
        // The listener is removed even when discovery keeps running, so later events no longer
        // refresh this dialog.
        mLgSDKCastManager.getDiscoveryManager().removeListener(mLGCastDiscoveryListener);
        // Discovery keeps running when a Fire TV was selected.
        if (!isFireTVSelected && lgHandler != null) {
            lgHandler.removeCallbacksAndMessages(null);
            // Posted with no delay, but still through the handler, so it replaces any start that
            // has not fired yet.
            lgHandler.post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLgSDKCastManager != null) {
                                mLgSDKCastManager.stopDiscovery();
                            }
                        }
                    }).start();
                }
            });
        }
    }

    @Override
    public void refreshRoutes() {
        // Does nothing before onCreate has built the adapter or while detached; otherwise it
        // replaces googleCastDevices with the currently filtered routes.
        if (mAttachedToWindow && mAdapter != null) {
            synchronized (GOOGLE_LOCK) {
                googleCastDevices.clear();
                googleCastDevices.addAll(getChromeCastDevices());
            }
            // Called after GOOGLE_LOCK is released; the merge takes MAIN_LOCK on its own.
            updateMainList();
        }
    }

    /**
     * Refresh the LG Cast device list and notify the adapter to update the view.
     */
    public void refreshLGCastRoutes() {
        if (mAttachedToWindow && mAdapter != null) {
            synchronized (LG_LOCK) {
                lgCastDevices.clear();
                // The list is rebuilt from the discovery manager's current devices rather than
                // changed one device at a time, so repeated events leave no duplicates.
                lgCastDevices.addAll(getLGCastDevices());
            }
            updateMainList();
        }
    }

    /**
     * Update the list of {@link #castDevices}.
     */
    public void updateMainList() {
        synchronized (MAIN_LOCK) {
            castDevices.clear();
            // Google routes come first and ConnectableDevice entries after them. Example: 2 routes
            // and 1 device give positions 0 and 1 for routes and position 2 for the device.
            castDevices.addAll(googleCastDevices);
            castDevices.addAll(lgCastDevices);

            if (mAttachedToWindow && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // An empty merged list alone does not close the dialog; checkNetworkState closes it
            // only when the network is not WiFi.
            if (castDevices.size() == 0) {
                checkNetworkState();
            }
        }
    }

    /**
     * Check network state, when not connect to Wi-Fi, it will dismiss the dialog.
     */
    public void checkNetworkState() {
        // ServiceLocator supplies the BusinessManager whose networkMonitor reports the current
        // network type.
        boolean wifiState = ServiceLocator
                .get(BusinessManager.class).networkMonitor.getNetworkType() == NetworkType.WiFi;
        if (!wifiState) {
            // Posted to the main looper so the dismissal runs on the main thread whatever thread
            // called. isShowing is checked inside the runnable because the dialog may already be
            // closed when it runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        CastRouteChooserDialog.this.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Get chrome cast devices.
     */
    private synchronized List<MediaRouter.RouteInfo> getChromeCastDevices() {
        List<MediaRouter.RouteInfo> routeInfoList = new ArrayList<>();
        try {
            if (mChromecastRouter != null) {
                // Each route passes through the superclass's onFilterRoute. If an exception occurs
                // partway, it is logged and the routes collected so far are returned.
                for (MediaRouter.RouteInfo route : mChromecastRouter.getRoutes()) {
                    if (onFilterRoute(route)) {
                        routeInfoList.add(route);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithThrowable(Level.WARNING, "Failed to load Chrome-cast "
                    + "device ", e);
        }
        return routeInfoList;
    }

    /**
     * Get LG cast devices.
     */
    private synchronized List<ConnectableDevice> getLGCastDevices() {
        List<ConnectableDevice> connectableDeviceList = new ArrayList<>();
        try {
            if (mLgSDKCastManager != null) {
                // Reads the values of the compatible-devices map and keeps only those whose
                // isConnectable is true. A failure is logged, and the list gathered so far is
                // returned.
                Collection<ConnectableDevice> devices = mLgSDKCastManager.getDiscoveryManager()
                        .getCompatibleDevices().values();
                for (ConnectableDevice device : devices) {
                    if (device.isConnectable()) {
                        connectableDeviceList.add(device);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithThrowable(Level.WARNING, "Failed to load LG-cast device"
                    + " ", e);
        }
        return connectableDeviceList;
    }

    /**
     * Adapter class to combine google cast devices and LG cast devices.
     */
    private final class RouteAdapter extends ArrayAdapter<Object> implements AdapterView
            .OnItemClickListener {
        private final LayoutInflater mInflater;

        public RouteAdapter(Context context, List<Object> routes) {
            super(context, 0, routes);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A route follows its own isEnabled and a ConnectableDevice its isConnectable; any
            // other object is disabled.
            final Object item = getItem(position);
            if (item instanceof MediaRouter.RouteInfo) {
                return ((MediaRouter.RouteInfo) item).isEnabled();
            } else if (item instanceof ConnectableDevice) {
                return ((ConnectableDevice) item).isConnectable();
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A new row is inflated only when there is no recycled view; otherwise every field
                // below is overwritten.
                view = mInflater.inflate(R.layout.mr_chooser_list_item, parent, false);
            }

            final Object item = getItem(position);
            final TextView text1 = (TextView) view.findViewById(R.id.mr_chooser_route_name);
            final TextView text2 = (TextView) view.findViewById(R.id.mr_chooser_route_desc);
            text1.setTextColor(Color.WHITE);
            text2.setTextColor(Color.WHITE);
            // Defaults for an item of neither type: empty name, hidden description, disabled row.
            String name = "";
            String description = "";
            boolean enabled = false;
            if (item instanceof MediaRouter.RouteInfo) {
                MediaRouter.RouteInfo route = (MediaRouter.RouteInfo) item;
                name = route.getName();
                description = route.getDescription();
                enabled = route.isEnabled();
                ImageView iconView = (ImageView) view.findViewById(R.id
                        .mr_chooser_route_icon);
                if (iconView != null) {
                    Drawable icon = getIconDrawable(route);
                    iconView.setImageDrawable(icon);
                }
            } else if (item instanceof ConnectableDevice) {
                ConnectableDevice lgCastDevice = (ConnectableDevice) item;
                name = lgCastDevice.getFriendlyName();
                description = lgCastDevice.getModelName();
                enabled = lgCastDevice.isConnectable();
                final ImageView iconView = (ImageView) view.findViewById(R.id.mr_chooser_route_icon);
                if (iconView != null) {
                    iconView.setImageDrawable(mTvIcon);
                }
            }
            text1.setText(name);
            // A null or empty description hides the second line and clears its text so a recycled
            // row shows nothing stale.
            if (TextUtils.isEmpty(description)) {
                text2.setVisibility(View.GONE);
                text2.setText("");
            } else {
                text2.setVisibility(View.VISIBLE);
                text2.setText(description);
            }
            view.setEnabled(enabled);
            return view;
        }

        /**
         * Loads the route's icon from its URI through the content resolver and closes the stream
         * in finally. With no URI, or when opening or decoding fails, it falls back to
         * getDefaultIconDrawable.
         */
        private Drawable getIconDrawable(MediaRouter.RouteInfo route) {
            Uri iconUri = route.getIconUri();
            Drawable drawable = null;
            if (iconUri != null) {
                InputStream inputStream = null;
                try {
                    inputStream = getContext().getContentResolver().openInputStream(iconUri);
                    drawable = Drawable.createFromStream(inputStream, null);
                } catch (Exception e) {
                    AppLogger.getInstance().logWithThrowable(Level.INFO,
                            "Failed to load cast device icon" + iconUri, e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            AppLogger.getInstance().logWithThrowable(Level.INFO, "Failed to close "
                                    + "stream on cast device icon uri" + iconUri, e);
                        }
                    }
                }
            }
            if (drawable == null) {
                drawable = getDefaultIconDrawable(route);
            }
            return drawable;
        }

        private Drawable getDefaultIconDrawable(MediaRouter.RouteInfo route) {
            // A route group gets the group icon before its device type is consulted.
            if (route instanceof MediaRouter.RouteGroup) {
                return mSpeakerGroupIcon;
            } else {
                switch (route.getDeviceType()) {
                    case MediaRouter.RouteInfo.DEVICE_TYPE_TV:
                        return mTvIcon;
                    case MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER:
                        return mSpeakerIcon;
                    default:
                        return mTvIcon;
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Reset the Fire TV flag before handling the selection.
            isFireTVSelected = false;
            // If canStartCasting returns false, or a route is disabled, neither branch below acts
            // and the dialog stays open.
            Object item = getItem(position);
            if (item instanceof MediaRouter.RouteInfo) {
                MediaRouter.RouteInfo route = (MediaRouter.RouteInfo) item;
                // The CastDevice is rebuilt from the route's extras bundle; its friendly name
                // gates casting and its model name feeds analytics.
                CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
                final boolean canStartCasting = CastLaunchManager.getInstance()
                        .canStartCasting(getContext(), castDevice.getFriendlyName());
                if (canStartCasting) {
                    if (route.isEnabled()) {
                        // The last known session parameters are reset before selecting, so the new
                        // route does not start with the previous session's values.
                        CastLaunchManager.getInstance().resetLastKnownSessionParams();
                        route.select();

                        // Sending custom dimension info. using different platforms.
                        if (!TextUtils.isEmpty(castDevice.getModelName())) {
                            // Setting Google Analytics
                            TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);
                            // Analytics are sent only when castDevice.getModelName() is non-empty, and the
                            // same value goes to every tracker.
                            HitBuilders.EventBuilder builder =
                                    new HitBuilders.EventBuilder();
                            trackerHolder.getPrimaryTracker().send(builder
                                    .setCustomDimension(CustomDimension.CAST_DEVICE_NAME.getValue(), castDevice
                                            .getModelName()).build());
                            DeviceStatsTracker.sendCustomDimension("cast_name", castDevice
                                    .getModelName());
                            EventTracker.sendCastDeviceName(castDevice.getModelName());
                            // Setting Answers analytics
                            Answers.getInstance().logCustom(new CustomEvent(CustomDimension
                                    .CAST_DEVICE_NAME.name())
                                    .putCustomAttribute(CustomDimension.CAST_DEVICE_NAME.name(), MediaUtils2
                                            .truncateText(castDevice.getModelName())));
                            // Settings Crashlytics analytics
                            Crashlytics.setString(CustomDimension.CAST_DEVICE_NAME.toString(), castDevice.getModelName());
                        }

                        // Dismissal happens whether or not analytics were sent, but only after the
                        // route was selected.
                        CastRouteChooserDialog.this.dismiss();
                    }
                }
            } else if (item instanceof ConnectableDevice) {
                ConnectableDevice device = (ConnectableDevice) item;
                final boolean canStartCasting = CastLaunchManager.getInstance()
                        .canStartCasting(getContext(), device.getFriendlyName());
                if (canStartCasting) {
                    // The ConnectableDevice is selected through the SDK manager, then
                    // MediaRouter's default route is selected so no cast route stays selected
                    // alongside it.
                    CastLaunchManager.getInstance().resetLastKnownSessionParams();
                    CastLaunchManager.getInstance().getConnectSDKManager(getContext())
                            .selectDevice(device);
                    mChromecastRouter.getDefaultRoute().select();
                    String serviceName = device.getConnectedServiceNames();
                    // True only when the whole service-name string equals "FireTV" ignoring case.
                    // dismiss below detaches the dialog, and stopLGCastDiscovery then sees this
                    // flag and leaves discovery running.
                    isFireTVSelected = !TextUtils.isEmpty(serviceName) && "FireTV"
                            .equalsIgnoreCase(serviceName);
                    // The check uses the friendly name, while every value sent below is the model
                    // name.
                    if (!TextUtils.isEmpty(device.getFriendlyName())) {
                        // Setting Google Analytics
                        TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);
                        HitBuilders.EventBuilder builder =
                                new HitBuilders.EventBuilder();
                        trackerHolder.getPrimaryTracker().send(builder
                                .setCustomDimension(CustomDimension.CAST_DEVICE_NAME.getValue(), device
                                        .getModelName()).build());
                        DeviceStatsTracker.sendCustomDimension("cast_name", device.getModelName());
                        // Setting Answers analytics
                        Answers.getInstance().logCustom(new CustomEvent(CustomDimension
                                .CAST_DEVICE_NAME.name())
                                .putCustomAttribute(CustomDimension.CAST_DEVICE_NAME.name(), MediaUtils2
                                        .truncateText(device.getModelName())));
                        // Settings Crashlytics analytics
                        Crashlytics.setString(CustomDimension.CAST_DEVICE_NAME.toString(), device.getModelName());
                    }
                    // Runs whenever canStartCasting allowed the selection, whether or not
                    // analytics were sent.
                    CastRouteChooserDialog.this.dismiss();
                }
            }
        }
    }

    /**
     * LG Cast discovery listener.
     */
    private final class LgCastDiscoveryEventListener implements DiscoveryManagerListener {
        /**
         * Every event, including a failed discovery, rebuilds the whole list from the discovery
         * manager instead of using the device passed in.
         */
        @Override
        public void onDeviceAdded(DiscoveryManager manager,
                                  ConnectableDevice device) {
            refreshLGCastRoutes();
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager,
                                    ConnectableDevice device) {
            refreshLGCastRoutes();
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager,
                                    ConnectableDevice device) {
            refreshLGCastRoutes();
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager,
                                      ServiceCommandError error) {
            refreshLGCastRoutes();
        }
    }
}
