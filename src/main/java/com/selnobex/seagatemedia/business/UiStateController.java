/*
 * Connects the screens to the business layer through the default greenrobot EventBus. Screens post
 * DocumentRequest objects, and onEventBackgroundThread switches on their UiEvent or ServiceEvent2
 * model. Each case drives the connectivity and connection state machines, the network and Wi-Fi
 * controllers, the scan helper, transfers, cloud sync and notifications held by BusinessManager.
 * In the other direction, the update methods write UI state into one long-lived template Bundle
 * under a lock, then publishTemplate posts a full copy of it as CMD_TEMPLATE_UPDATE. Other results
 * go out as one-off commands with their own extras. The short methods at the end forward to these
 * requests and updates.
 */
package com.selnobex.seagatemedia.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.service.AutoUploadController;
import com.selnobex.seagatemedia.business.service.FwUpgradeJobService;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.TrackInfo;
import com.selnobex.seagatemedia.business.state.LoadingHandler;
import com.selnobex.seagatemedia.business.connectivity.ConnectionEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.FwFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.businesscommon.transfer.OperationType;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.SearchMetaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request2.ConnectedClientsTask;
import com.selnobex.seagatemedia.data.remote.request.ContentSectionRequest;
import com.selnobex.seagatemedia.data.request2.DataRatesTask;
import com.selnobex.seagatemedia.data.request2.NetworkSecurityStatusRequest;
import com.selnobex.seagatemedia.data.request2.ViewsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.BusEvents.ServiceEvent2;
import com.selnobex.seagatemedia.BusEvents.UiCommand;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.beans.TrafficInfo;
import com.selnobex.seagatemedia.ui.dialogs.MobileDataDialog;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.uicommon.args.RemoteShareDetail;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.RemoteAccessItem;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.MobileDataAccess;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.LoginStatus;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.TransferType;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Its LoadingHandler role is met by setLoading near the end, which turns the loading state into
 * the stop-loading dialog flag of the template.
 */
public class UiStateController<T extends TaskHolder> implements LoadingHandler {

    /**
     * Every collaborator this controller drives is reached as a field of this manager, so it must
     * be fully set up before the first request arrives.
     */
    private BusinessManager businessManager;
    private EventBus eventBus;
    /**
     * Holds the accumulated UI state. A key stays in it, and is sent with every later publish,
     * until removeKey clears it, so an update method only has to write the keys it changes.
     */
    private Bundle templateBundle = new Bundle();
    /**
     * Guards templateBundle. Each put or remove holds it for one change, and publishTemplate holds
     * it while copying. A method's group of puts is therefore not one locked step.
     */
    private final Object bundleLock = new Object();
    FwFile fwFile = new FwFile();
    /**
     * Wall-clock time of the last RefreshAny flag that throttledRefresh let through. Zero means
     * none has been published yet.
     */
    private long lastAnyRefreshMillis;
    /**
     * Same as above for the RefreshOnlyLocal flag. The two keys are throttled independently of
     * each other.
     */
    private long lastLocalRefreshMillis;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor. The
     * delayed Wi-Fi restore and scheduleTask runnables run on that thread.
     */
    private Handler mainHandler;

    /**
     * The controller subscribes itself to the default bus here, so creating it is what starts
     * request handling.
     */
    public UiStateController(BusinessManager businessManager) {
        this.businessManager = businessManager;
        eventBus = EventBus.getDefault();
        // The isRegistered guard keeps a second registration of the same instance from reaching
        // the bus, which would throw.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        mainHandler = new Handler();
    }

    /**
     * Template keys are resource strings. Writers here and readers in the screens agree on a key
     * by using the same resource id.
     */
    public String getString(int resId) {
        return businessManager.getString(resId);
    }

    /**
     * Sends every outgoing command in the same DocumentRequest wrapper that incoming events use.
     * The extras may be null, as many callers pass.
     */
    public void postCommand(final UiCommand uiCommand, final Bundle extras) {
        eventBus.post(new DocumentRequest(uiCommand, extras));
    }

    private void removeKey(String key) {
        synchronized (bundleLock) {
            templateBundle.remove(key);
        }
    }

    /**
     * The put helpers below each change one key while holding bundleLock. None of them publishes,
     * so callers follow with publishTemplate when the change should be shown.
     */
    private void putString(String key, String value) {
        synchronized (bundleLock) {
            templateBundle.putString(key, value);
        }
    }

    /**
     * The Boolean argument is unboxed by Bundle.putBoolean, so passing null would throw a
     * NullPointerException.
     */
    private void putBoolean(String key, Boolean value) {
        synchronized (bundleLock) {
            templateBundle.putBoolean(key, value);
        }
    }

    private void putInt(String key, int value) {
        synchronized (bundleLock) {
            templateBundle.putInt(key, value);
        }
    }

    private void putLong(String key, long value) {
        synchronized (bundleLock) {
            templateBundle.putLong(key, value);
        }
    }

    private void putSerializable(String key, Serializable value) {
        synchronized (bundleLock) {
            templateBundle.putSerializable(key, value);
        }
    }

    /**
     * EventBus calls this method on a background thread because of its onEventBackgroundThread
     * name, so nothing here runs on the UI thread. Only UiEvent and ServiceEvent2 models are acted
     * on. Any other model falls through untouched.
     */
    public void onEventBackgroundThread(DocumentRequest documentRequest) {
        Object model = documentRequest.getModel();
        if (model instanceof UiEvent) {
            UiEvent uiEvent = (UiEvent) model;
            ContentListType contentListType = null;
            ContentArguments contentArguments = null;
            BaseConverter baseConverter = null;
            SortOrder sortOrder = null;
            Direction direction = null;
            // Minus one marks "not given" for the ordinal flags. That only holds when the extras
            // are null. With extras present, Bundle.getInt returns 0 for a missing key, which
            // selects the first enum constant.
            int directionFlag = -1;
            int dataTypeFlag = -1;
            int sortingFlag = -1;
            Serializable dataFragmentArgument = null;
            boolean isRefresh = false;
            if (documentRequest.getExtras() != null) {
                directionFlag = documentRequest.getExtras().getInt(
                        getString(R.string.param_more_data_loading_direction));
                dataTypeFlag = documentRequest.getExtras().getInt(
                        getString(R.string.param_current_data_type));
                sortingFlag = documentRequest.getExtras().getInt(
                        getString(R.string.param_current_sorting));
                dataFragmentArgument = documentRequest.getExtras().getSerializable(
                        getString(R.string.param_data_fragment_argument));
                // The refresh flag is read from the force-enable-cache key and defaults to false.
                // It feeds the cache flag of the load, filter and advanced-search calls below.
                isRefresh = documentRequest.getExtras().getBoolean(getString(R.string.param_force_enable_cache), false);
            }
            // Flags are enum ordinals, so sender and receiver must share the same enum order. A
            // flag outside 0..values().length-1 throws ArrayIndexOutOfBoundsException before any
            // case runs.
            if (sortingFlag != -1) {
                sortOrder = SortOrder.values()[sortingFlag];
            }
            if (dataTypeFlag != -1) {
                contentListType = ContentListType.values()[dataTypeFlag];
            }
            // The cast lets null through. Any non-ContentArguments value in this slot throws
            // ClassCastException here, even for cases that never use it.
            contentArguments = (ContentArguments) dataFragmentArgument;
            if (directionFlag != -1) {
                direction = Direction.values()[directionFlag];
            }
            switch (uiEvent) {
                // Stores the user's consent, clears the mobile-data permission prompt, then
                // resumes paused transfers with true as the argument.
                case UI_RESUME_USING_MOBILE_DATA_ALLOWED:
                    ServiceLocator.get(AppPreferences.class).setMobileTransfersPermissionState(true);
                    businessManager.notificationCenter.updateMobileTransfersPermission(false);
                    businessManager.transferManager.resumeTransfers(true);
                    break;
                // Stores the refusal, then stops everything that would use mobile data: queued
                // transfers, the auto-upload controller and auto-upload items.
                case UI_RESUME_USING_MOBILE_DATA_DENIED:
                    ServiceLocator.get(AppPreferences.class).setMobileTransfersPermissionState(false);
                    businessManager.notificationCenter.updateMobileTransfersPermission(false);
                    //Cancel active operations
                    Bundle extraBundle = new Bundle();
                    // The CANCEL_ALL command goes through the EventDispatcher under the key named
                    // by the command's kind, which is how the receiver finds it in the bundle.
                    // cancelAutoUploads uses the same channel number.
                    TransferCommand tCmd = new TransferCommand(TransferCommand.CommandKind.CMD);
                    tCmd.setCommand(OperationType.CANCEL_ALL);
                    extraBundle.putSerializable(tCmd.getKind().toString(), tCmd);
                    ServiceLocator.get(EventDispatcher.class).dispatchWithData(93, extraBundle);
                    // The auto-upload controller may not be registered yet. Checking first avoids
                    // calling ServiceLocator.get for an absent service.
                    if (ServiceLocator.isRegistered(AutoUploadController.class)) {
                        ServiceLocator.get(AutoUploadController.class).stopUpload();
                    }
                    cancelAutoUploads();
                    businessManager.notificationCenter.updateAutoUploads(false, 0L, 0L);
                    break;
                // Switching auto-upload off stops the controller, cancels queued auto-uploads,
                // updates both auto-upload notifications and finally stops auto-upload in the
                // transfer manager.
                case UI_AUTO_UPLOAD_OFF:
                    if (ServiceLocator.isRegistered(AutoUploadController.class)) {
                        ServiceLocator.get(AutoUploadController.class).stopUpload();
                    }
                    cancelAutoUploads();
                    businessManager.notificationCenter.updateAutoUploads(false, 0L, 0L);
                    businessManager.notificationCenter.updateGettingStartedAutoUpload();
                    businessManager.transferManager.stopAutoUpload();
                    break;
                // When the extras carry a list of items to cancel, only those are cancelled. With
                // no extras, no list, or a list without items, every auto-upload is cancelled.
                case UI_AUTO_UPLOAD_STOPPED:
                    DocumentLists cancelingData = null;
                    if (documentRequest.getExtras() != null) {
                        cancelingData = (DocumentLists) documentRequest.getExtras().getSerializable("auto_upload_canceling_list");
                    }
                    if (cancelingData == null || cancelingData.getItems() == null) {
                        cancelAutoUploads();
                    } else {
                        cancelAutoUploadItems(cancelingData);
                    }
                    businessManager.notificationCenter.updateAutoUploads(false, 0L, 0L);
                    break;
                case UI_AUTO_UPLOAD_ON:
                    businessManager.notificationCenter.updateGettingStartedAutoUpload();
                    businessManager.transferManager.startAutoUpload();
                    break;
                case UI_AUTO_UPLOAD_GS_COMPLETED:
                    businessManager.notificationCenter.updateGettingStartedAutoUpload();
                    break;
                // Choosing to resume only on Wi-Fi stores the mobile permission as false and
                // clears the prompt without resuming anything.
                case UI_RESUME_USING_WIFI_DATA_ALLOWED:
                    ServiceLocator.get(AppPreferences.class).setMobileTransfersPermissionState(false);
                    businessManager.notificationCenter.updateMobileTransfersPermission(false);
                    break;
                // There are three outcomes. If no server is active yet, this one becomes active.
                // If a different device is chosen, the app switches to it. If the same device is
                // chosen again, only the shown status is refreshed from the current connection
                // state.
                case UI_SERVER_SELECTED:
                    // This case requires non-null extras holding the device under its simple class
                    // name.
                    Device2 server = (Device2) documentRequest.getExtras().getSerializable(Device2.class.getSimpleName());
                    Device2 currentActive = businessManager.appState.getActiveDevice();
                    boolean continueProcedure = false;
                    // Two CumulusDevice objects count as the same choice when matchesDevice says
                    // so, even if equals does not. That sends a re-selected cloud device to the
                    // refresh path instead of a switch.
                    if (server instanceof CumulusDevice && currentActive instanceof CumulusDevice) {
                        CumulusDevice activeCumulus = (CumulusDevice) currentActive;
                        if (((CumulusDevice) server).matchesDevice(activeCumulus)) {
                            continueProcedure = true;
                        }
                    }
                    // First choice: the device is set as both active and pending and marked as
                    // user-chosen. If a device is already set up, the state machine switches.
                    // Otherwise it starts using the device.
                    if (businessManager.networkStateManager.getActiveServer() == null) {
                        businessManager.networkStateManager.setActiveServer(server);
                        businessManager.networkStateManager.setPendingServer(server);
                        businessManager.networkStateManager.setServerChosenByUser(true);
                        if (businessManager.connectivityStateMachine.getConnectivityState() == ConnectivityState.ACTIVE_DEVICE_SET) {
                            // Transfer notifications are cleared before the switch event, so
                            // notices from the old device do not remain after it.
                            businessManager.notificationCenter.clearTransferNotifications();
                            businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                        } else {
                            businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.START_USING_ACTIVE_DEVICE);
                        }
                        updateNetworkStatus(NetworkStatus.CONNECTING_TO_MEDIA_SERVER);
                        return;
                    } else if (!server.equals(currentActive) && !continueProcedure) {
                        businessManager.networkStateManager.setPendingServer(server);
                        businessManager.notificationCenter.clearTransferNotifications();
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                        updateNetworkStatus(NetworkStatus.CONNECTING_TO_MEDIA_SERVER);
                        return;
                    } else {
                        // Clearing both refresh flags first means the re-published template does
                        // not trigger a list reload for the device that is already shown.
                        removeKeyAndUpdate("RefreshAny");
                        removeKeyAndUpdate("RefreshOnlyLocal");

                        // The connection state machine's failure states take priority. Only in the
                        // other states does reachability decide between "connected" and
                        // "unreachable".
                        switch (businessManager.connectionStateMachine.getConnectionState()) {
                            case SERVER_UNREACHABLE:
                                updateNetworkStatus(NetworkStatus.UNREACHABLE_MEDIA_SERVER);
                                break;
                            case SERVER_IS_ZOMBIE:
                                updateNetworkStatus(NetworkStatus.ZOMBIE_MEDIA_SERVER);
                                break;
                            case SERVER_HEALTH_CHECK:
                                updateNetworkStatus(NetworkStatus.SERVER_POTENTIAL_HEALTH_CHECK);
                                break;
                            default:
                                if (continueProcedure) {
                                    // same cloud device selected again
                                    if (businessManager.sourceHelper.isServerReachable()) {
                                        updateNetworkStatus(NetworkStatus.CONNECTED_TO_MEDIA_SERVER);
                                    } else {
                                        updateNetworkStatus(NetworkStatus.UNREACHABLE_MEDIA_SERVER);
                                    }
                                } else if (server instanceof CumulusDevice) {
                                    if (businessManager.sourceHelper.isServerReachable()) {
                                        updateNetworkStatus(NetworkStatus.CONNECTED_TO_MEDIA_SERVER);
                                    } else {
                                        businessManager.networkStateManager.setPendingServer(server);
                                        businessManager.notificationCenter.clearTransferNotifications();
                                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                                        updateNetworkStatus(NetworkStatus.CONNECTING_TO_MEDIA_SERVER);
                                    }
                                } else {
                                    if (businessManager.sourceHelper.isServerReachable()) {
                                        updateNetworkStatus(NetworkStatus.CONNECTED_TO_MEDIA_SERVER);
                                    } else {
                                        updateNetworkStatus(NetworkStatus.UNREACHABLE_MEDIA_SERVER);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                // Without an active server, the state machine learns that the user picked none.
                // With one, the same device-set check as in UI_SERVER_SELECTED picks switch or
                // start.
                case UI_SERVER_NOT_SELECTED:
                    if (businessManager.networkStateManager.getActiveServer() == null) {
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.NO_SERVER_SELECTED_BY_USER);
                    } else if (businessManager.connectivityStateMachine.getConnectivityState() == ConnectivityState.ACTIVE_DEVICE_SET) {
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                    } else {
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.START_USING_ACTIVE_DEVICE);
                    }
                    break;
                // Acknowledged dialogs are closed by removing their template key and republishing.
                // The screens take a missing key as "do not show".
                case UI_NO_SMS_CONNECTED_ACK:
                    removeKey("ShowNoSmsConnected");
                    publishTemplate();
                    break;
                case UI_REFRESH_BTN_CLICKED:
                    requestRefreshAny();
                    break;
                case UI_START_SCANNING_NETWORKS:
                    AppLogger.getInstance().log(Level.WARNING, "----------------UI_START_SCANNING_NETWORKS received");
                    // A second start request during a scan only logs, so one scan runs at a time.
                    if (!businessManager.wifiNetworkController.isScanning()) {
                        businessManager.wifiNetworkController.startScan();
                    } else {
                        AppLogger.getInstance().log(Level.INFO, "----------------UI_SCANNING_NETWORKS already in progress");
                    }
                    break;
                case UI_STOP_SCANNING_NETWORKS:
                    AppLogger.getInstance().log(Level.WARNING, "----------------UI_STOP_SCANNING_NETWORKS received");
                    // The progress key is removed and published before the controller is told to
                    // stop, so the screen drops its spinner even if the stop takes a while.
                    removeKey(getString(R.string.param_template_scan_progress));
                    publishTemplate();
                    businessManager.wifiNetworkController.stopScan();
                    break;
                case UI_JOIN_SCANNED_NETWORK_CLICKED:
                    // The chosen network is stored in the controller before joinNetwork, which
                    // reads it from there. updateNetworkStatus later reads the same stored value
                    // for AP_UNSTABLE_JOIN.
                    ServerInfo serverInfo = (ServerInfo) documentRequest.getExtras().getSerializable(ServerInfo.class.getSimpleName());
                    businessManager.wifiNetworkController.setNetworkToJoin(serverInfo);
                    businessManager.wifiNetworkController.joinNetwork();
                    break;
                case UI_FORGET_SELECTED_NETWORK:
                    // This requires a non-null ServerInfo in the extras. Only its name is passed,
                    // so networks are forgotten by name.
                    ServerInfo serverInfoForget = (ServerInfo) documentRequest.getExtras().getSerializable(ServerInfo.class.getSimpleName());
                    businessManager.wifiNetworkController.forgetNetwork(serverInfoForget.getName());
                    break;
                case UI_SWITCH_TO_AP:
                    businessManager.wifiNetworkController.switchToAccessPoint();
                    break;
                case UI_MEDIA_SERVER_CHANGED_ACK:
                    // After the user acknowledges that the media server changed, the switch only
                    // happens when a pending server is still waiting.
                    if (businessManager.networkStateManager.getPendingServer() != null) {
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                    }
                    break;
                case UI_NO_SMS_FOUND_ACK:
                    removeKey("ShowNoSmsFound");
                    publishTemplate();
                    break;
                // Closing the warning lets the state machine go on using the active device.
                case UI_PASS_THROUGH_WARNING_ACK:
                    removeKey("ShowPassThroughWarning");
                    publishTemplate();
                    businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.START_USING_ACTIVE_DEVICE);
                    break;
                case UI_MEDIA_SERVER_NOT_AVAILABLE_RETRY:
                    businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.RETRY_COMMUNICATING_WITH_MEDIA_SERVER);
                    break;
                case UI_MEDIA_SERVER_NOT_AVAILABLE_CANCEL:
                    businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.ACCEPT_MEDIA_SERVER_NOT_AVAILABLE);
                    break;
                case UI_PING_BTN_CLICKED:
                    businessManager.connectionStateMachine.handleConnectionEvent(ConnectionEvent.PING_UNREACHABLE_SERVER);
                    break;
                case UI_RETRY_AFTER_HEALTH_CHECK_BTN_CLICKED:
                    businessManager.connectionStateMachine.handleConnectionEvent(ConnectionEvent.RETRY_AFTER_HEALTH_CHECK);
                    break;
                case UI_REPORT_A_PROBLEM_BTN_CLICKED:
                    postCommand(UiCommand.CMD_DISPLAY_REPORT_A_PROBLEM, null);
                    break;
                case UI_REMOTE_ACCESS_BTN_CLICKED:
                    // A null Activity makes openRemoteAccess ask for mobile data through a
                    // CMD_SHOW_DIALOG command instead of opening the dialog directly.
                    openRemoteAccess((Activity)null);
                    break;
                case UI_USE_REMOTE_ACCESS_BTN_CLICKED:
                    requestMobileDataPermission();
                    break;
                // With consent given, a device that already has a remote session carries on in the
                // state machine. Without one, the remote-access sign-in screen opens first.
                case UI_MOBILE_DATA_ALLOWED:
                    businessManager.networkStateManager.setMobileDataDenied(false);
                    if (businessManager.sourceHelper.hasTappinConnection() ||
                            businessManager.sourceHelper.hasCumulusConnection()) {
                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.MOBILE_DATA_PERMISSION_GRANTED);
                    } else {
                        showRemoteAccess();
                    }
                    break;
                // The refusal is stored, then the state machine is told the device is on mobile,
                // letting it carry on without remote access.
                case UI_MOBILE_DATA_DENIED:
                    businessManager.networkStateManager.setMobileDataDenied(true);
                    businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.DETERMINED_MOBILE_CONNECTED);
                    break;
                case UI_TAPPIN_SIGN_IN_CLICKED:
                    // The credentials are saved before logging in, so the login reads what was
                    // just entered. This requires non-null extras.
                    Bundle extras = documentRequest.getExtras();
                    String username = extras.getString(getString(R.string.param_template_tappin_username));
                    String password = extras.getString(getString(R.string.param_template_tappin_password));
                    businessManager.nasCredentialManager.saveCredentials(username, password);
                    businessManager.businessLogicMisc.loginToCentral();
                    break;
                case UI_TAPPIN_SIGN_OUT_CLICKED:
                    signOutTappin();
                    break;
                case UI_TAPPIN_RESPONSE_PROCESSED:
                    clearTappinRequireAction();
                    break;
                case UI_CUMULUS_SIGN_IN_CLICKED:
                    // The account id is set on the session manager before login. The password goes
                    // only to the login call.
                    Bundle extrasCloud = documentRequest.getExtras();
                    String usernameCloud = extrasCloud.getString(getString(R.string.param_template_cumulus_username));
                    String passwordCloud = extrasCloud.getString(getString(R.string.param_template_cumulus_password));
                    businessManager.wanSessionManager.setAccountId(usernameCloud);
                    businessManager.businessLogicMisc.loginWanDevice(usernameCloud, passwordCloud);
                    break;
                case UI_CUMULUS_SIGN_OUT_CLICKED:
                    signOutCumulus();
                    break;
                case UI_CUMULUS_RESPONSE_PROCESSED:
                    clearCumulusRequireAction();
                    break;
                case UI_SETTINGS_BTN_CLICKED:
                    postCommand(UiCommand.CMD_DISPLAY_SETTINGS, null);
                    break;
                // Dismissing the update notice closes the dialog and also drops the
                // FW_UPDATE_AVAILABLE notification.
                case UI_FW_UPDATE_DIALOG_OK_CLICKED:
                    removeKey("FwUpdateNeeded");
                    publishTemplate();
                    businessManager.notificationCenter.removeNotification(NotificationType.FW_UPDATE_AVAILABLE);
                    break;
                // Confirming a ready update closes the dialog, then uploads the firmware found at
                // FirmwareManager's path.
                case UI_FW_UPDATE_READY_DIALOG_OK_CLICKED:
                    removeKey("FwUpdateNeeded");
                    publishTemplate();
                    businessManager.businessLogicMisc.uploadFirmware(FirmwareManager.getFirmwarePath());
                    break;
                case UI_FW_UPDATE_DIALOG_CANCEL_CLICKED:
                    removeKey("FwUpdateNeeded");
                    publishTemplate();
                    break;
                case DATA_FRAGMENT_DATA_LOADING_FAILED:
                    updateDataLoadingFailed(true);
                    break;
                case UI_DATA_LOADING_FAILED_RETRY:
                    requestRefreshAny();
                    break;
                case UI_SERVER_CONNECTION_LOST_WAIT:
                    // Waiting keeps the key present as false instead of removing it, unlike the
                    // cancel case below.
                    putBoolean("ShowServerConnectionLost", false);
                    publishTemplate();
                    break;
                case UI_SERVER_CONNECTION_LOST_CANCEL:
                    // The key is removed without a publish here. The screen sees the removal with
                    // the next template. The ping state is reset before the connection machine
                    // gives up and the connectivity machine rescans.
                    removeKey("ShowServerConnectionLost");
                    AppLogger.getInstance().log(Level.SEVERE, "User doesn't agree to wait for Server ping ");
                    PingManager.reset();
                    businessManager.connectionStateMachine.handleConnectionEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                    businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.RESCAN_NETWORK);
                    break;
                //Region main flow
                case UI_INITIAL_DATA_NEEDED:
                    // An initial load passes true, false for the last two flags, while a
                    // current-data request passes false and the request's refresh flag.
                    businessManager.businessServices.getScanHelper().load(contentListType, sortOrder, contentArguments, true, false);
                    break;
                case UI_CURRENT_DATA_NEEDED:
                    businessManager.businessServices.getScanHelper().load(contentListType, sortOrder, contentArguments, false, isRefresh);
                    break;
                case UI_DATA_FRAGMENT_REFRESH:
                    // A refresh only applies to a list that is already cached for this type and
                    // argument. Forcing the reload on the host makes refreshData fetch instead of
                    // serving the cache.
                    BaseConverter converter = businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments);
                    if (null != converter) {
                        converter.getHost().setForceReload(true);
                        businessManager.businessServices.getScanHelper().refreshData(converter);
                    }
                    break;
                case UI_MORE_DATA_NEEDED:
                    // This requires non-null extras. The query decides which cached list gets the
                    // next page: a show-all search uses the advanced-search cache for the given
                    // content type, another search uses the search cache, and no query uses the
                    // browse cache.
                    String query = documentRequest.getExtras().getString(
                            getString(R.string.param_search_criteria));
                    if (!TextUtils.isEmpty(query)) {
                        if (contentArguments instanceof ContentArguments.StringArgument
                                && ((ContentArguments.StringArgument) contentArguments).isShowAllSearch) {
                            String key_param_advance_search_type = getString(
                                    R.string.param_advance_search_type);
                            int dataEnumFlag = documentRequest.getExtras().getInt(key_param_advance_search_type);
                            ContentType contentType = null;
                            // Without a content type, no advanced-search list is looked up and
                            // nothing loads.
                            if (dataEnumFlag != -1) {
                                contentType = ContentType.values()[dataEnumFlag];
                            }
                            if (contentType != null) {
                                baseConverter = businessManager.businessServices.getScanHelper().getAdvancedSearchData(
                                        contentType, contentListType, contentArguments);
                            }
                        } else {
                            baseConverter = businessManager.businessServices.getScanHelper().getSearchData(contentListType, contentArguments);
                        }
                    } else {
                        baseConverter = businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments);
                    }
                    if (baseConverter != null) {
                        // Direction stays null when the request carried no direction flag, and
                        // loadMore receives it as is.
                        baseConverter.getHost().loadMore(direction);
                    }
                    break;
                case UI_AZ_BAR_LETTER_SELECTED:
                    // The letter jump only applies to a cached browse list. Two end cases get
                    // their own flags: "Z" while sorted TITLE_DESC and "#" while sorted TITLE_ASC.
                    // For example, letter "z" with TITLE_DESC gives isZDesc true and isHashAsc
                    // false, while "#" with TITLE_DESC sets neither.
                    BaseConverter browseConverter = businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments);
                    if (browseConverter != null) {
                        String letter = documentRequest.getExtras().getString(getString(
                                R.string.param_selected_az_bar_letter));
                        boolean isLetterZ = false;
                        if (!TextUtils.isEmpty(letter) && letter.equalsIgnoreCase("Z")) {
                            isLetterZ = true;
                        }
                        boolean isDesc = false;
                        if (sortOrder != null && sortOrder == SortOrder.TITLE_DESC) {
                            isDesc = true;
                        }
                        boolean isZDesc = false;
                        if (isLetterZ && isDesc) {
                            isZDesc = true;
                        }
                        boolean isLetterHash = false;
                        if (!TextUtils.isEmpty(letter) && letter.equalsIgnoreCase("#")) {
                            isLetterHash = true;
                        }
                        boolean isAsc = false;
                        if (sortOrder != null && sortOrder == SortOrder.TITLE_ASC) {
                            isAsc = true;
                        }
                        boolean isHashAsc = false;
                        if (isLetterHash && isAsc) {
                            isHashAsc = true;
                        }
                        businessManager.businessServices.getScanHelper().configureQuery(browseConverter, letter, sortOrder, isHashAsc, isZDesc);
                    }
                    break;
                case UI_DATA_SEARCH:
                    // A plain search starts a new query for the current list type, sort and
                    // argument. It is not limited to a cached list.
                    query = documentRequest.getExtras().getString(getString(R.string.param_search_criteria));
                    businessManager.businessServices.getScanHelper().search(contentListType, sortOrder, contentArguments, query);
                    break;
                case UI_DATA_ADVANCE_SEARCH:
                    query = documentRequest.getExtras().getString(getString(R.string.param_search_criteria));
                    String key_param_advance_search_type = getString(R.string.param_advance_search_type);
                    int dataEnumFlag = documentRequest.getExtras().getInt(key_param_advance_search_type);
                    // Without a type flag, the advanced search covers all types through
                    // ALL_TYPES_META.
                    ContentType contentType = ContentType.ALL_TYPES_META;
                    if (dataEnumFlag != -1) {
                        contentType = ContentType.values()[dataEnumFlag];
                    }
                    String key_folder_searchin = "key_param_advance_search_folder_filtering";
                    // The scope flag has no -1 check. A missing key reads as 0 and selects the
                    // first SearchScope.
                    int searchScopeFlag = documentRequest.getExtras().getInt(key_folder_searchin);
                    SearchScope searchScope = SearchScope.values()[searchScopeFlag];
                    // The cache is disabled unless the request asked for the cache through the
                    // force-enable-cache key.
                    boolean disableCache = !isRefresh;
                    businessManager.businessServices.getScanHelper().advancedSearch(contentType,
                            contentListType, sortOrder, contentArguments, query,
                            disableCache, searchScope);
                    break;
                case UI_SORT_CHANGED:
                    // A present query key, even one holding an empty string, selects the search
                    // list. Only a missing key, or one holding null, selects the browse list. The
                    // sort is applied only if that list is cached.
                    query = documentRequest.getExtras().containsKey(getString(R.string.param_search_criteria))
                            ? documentRequest.getExtras().getString(getString(R.string.param_search_criteria))
                            : null;
                    if (query == null) {
                        baseConverter = businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments);
                    } else {
                        baseConverter = businessManager.businessServices.getScanHelper().getSearchData(contentListType, contentArguments);
                    }
                    if (baseConverter != null) {
                        businessManager.businessServices.getScanHelper().reloadWithSort(baseConverter, sortOrder);
                    }
                    break;
                case UI_ITEMS_SELECTED:
                    String newFileName = documentRequest.getExtras().getString(getString(R.string.param_new_filename));
                    String path = documentRequest.getExtras().getString(getString(R.string.param_selected_path_for_action));
                    // The action comes from its ordinal, so the sender must always include it.
                    // Search list types are first normalized through SearchMetaUtils, so actions
                    // run against the matching browse type.
                    ItemAction action = ItemAction.values()[documentRequest.getExtras().getInt(
                            getString(R.string.param_selected_action_for_items))];
                    DocumentLists<FileEntry> items = (DocumentLists<FileEntry>) documentRequest.getExtras().getSerializable(
                            getString(R.string.param_selected_items_for_action));
                    boolean firstExecution = documentRequest.getExtras().getBoolean(getString(
                            R.string.param_show_blocking_dialog), false);
                    ContentListType selectedListType = SearchMetaUtils.normalizeSearchMeta(contentListType);

                    boolean showBlockingDialog = businessManager.actionExecutor.executeAction(items, action, path, newFileName,
                            selectedListType, sortOrder, contentArguments);

                    // The stop-loading dialog is hidden only when the request is marked as the
                    // first run and executeAction reports that the action uses the blocking
                    // dialog.
                    if (firstExecution && showBlockingDialog) {
                        hideStopLoadingDialog();
                    }
                    break;
                case UI_CREATE_FOLDER:
                    List<String> folderUriList = (List<String>) documentRequest.getExtras()
                            .getSerializable(getString(R.string.param_folder_list_for_action));
                    // The local flag is unboxed from a Serializable, so a missing key throws a
                    // NullPointerException.
                    boolean isLocalFolder = (Boolean) documentRequest.getExtras()
                            .getSerializable(getString(R.string.param_folder_local_for_action));

                    businessManager.actionExecutor.createFolder(folderUriList, isLocalFolder);
                    break;
                case UI_SELECT_ALL_CHANGED:
                    boolean isSelectAll = documentRequest.getExtras()
                            .getBoolean(getString(R.string.param_is_select_all), false);
                    // Select-all is applied to the host of the cached list. With no cached list,
                    // the request is ignored.
                    if (null != businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments)) {
                        businessManager.businessServices.getScanHelper().getCachedData(contentListType, contentArguments).getHost().setSelectAll(isSelectAll);
                    }
                    break;
                // Region cloud services
                case UI_DETERMINE_CLOUD_STATUS:
                    businessManager.cloudSyncPresenter.refreshServices(-1);
                    break;
                case UI_GET_CLOUD_FOLDERS:
                    // The cloud cases below need non-null extras carrying the service id under the
                    // same selected-cloud key.
                    int cServiceID = documentRequest.getExtras()
                            .getInt(getString(R.string.param_selected_cloud));
                    businessManager.cloudSyncPresenter.loadFolders(cServiceID);
                    break;
                case UI_SET_CLOUD_SYNC_FOLDERS:
                    cServiceID = documentRequest.getExtras()
                            .getInt(getString(R.string.param_selected_cloud));
                    String[] cloudItemFolders = documentRequest.getExtras()
                            .getStringArray(getString(R.string.param_cloud_folders_to_sync));
                    // Arrays.asList throws on a null array. The list it returns is a fixed-size
                    // view over the array.
                    businessManager.cloudSyncPresenter.saveSyncFolders(cServiceID, Arrays.asList(cloudItemFolders));
                    break;
                case UI_UNLINK_CLOUD_SERVICE:
                    cServiceID = documentRequest.getExtras()
                            .getInt(getString(R.string.param_selected_cloud));
                    boolean disconnectCloudService = documentRequest.getExtras()
                            .getBoolean(getString(R.string.param_cloud_folders_to_sync));
                    businessManager.cloudSyncPresenter.setServiceLinked(cServiceID, disconnectCloudService);
                    break;
                case UI_TASK_FRAGMENT_DATA_NEEDED:
                    Bundle taskFragmentBundle = documentRequest.getExtras();
                    // Both the extras and the type key must be present. The code is mapped back
                    // through TransferType.fromCode.
                    if (taskFragmentBundle != null
                            && taskFragmentBundle.containsKey("taskFragmentType")) {
                        int typeId = taskFragmentBundle.getInt("taskFragmentType");
                        TransferType type = TransferType.fromCode(typeId);
                        loadTaskItems(type);
                    }
                    break;
                case UI_SHARE_TARGET_FRAGMENT_DATA_NEEDED:
                    Bundle stFragmentBundle = documentRequest.getExtras();
                    String target_id_key = getString(R.string.activity_share_target_id);
                    if (documentRequest.getExtras().containsKey(target_id_key)) {
                        // The record id defaults to 0 when the bundle has no value for the key.
                        // Processing runs against the application context from BusinessManager.
                        long recordId = 0;
                        if (stFragmentBundle != null) {
                            recordId = stFragmentBundle.getLong(target_id_key, 0);
                        }
                        IncomingShareManager incomingShareManager = ServiceLocator.get(IncomingShareManager.class);
                        incomingShareManager.processShareIntent(recordId, businessManager.getContext());
                    }
                    break;
                // Region INFO screen
                case UI_TELEMETRY_CHANGED:
                    boolean isSet = documentRequest.getExtras().getBoolean(
                            getString(R.string.param_telemetry_set_by_user));
                    businessManager.businessLogicMisc.setPlaylistEditable(isSet);
                    break;
                case UI_RATE_BUTTON_CLICKED:
                    // Choosing to rate now also clears the stored "rate app activated" flag, so
                    // the prompt is not offered again.
                    boolean rateAction = documentRequest.getExtras()
                            .getBoolean(getString(R.string.param_rate_app_now));
                    businessManager.notificationCenter.updateRateApp(rateAction);
                    if (rateAction) {
                        ServiceLocator.get(AppPreferences.class).setRateAppActivated(false);
                    }
                    break;
                case UI_NOTIFICATION_REMOVED:
                    // The notification is dropped from the notification center first. Then some
                    // types get extra clean-up: rate-app clears its flag, now-playing stops the
                    // player, incoming shares are cleared, and ready remote shares remove their
                    // batch.
                    Alert alert = (Alert) documentRequest.getExtras()
                            .getSerializable(getString(R.string.param_notification_removed));
                    businessManager.notificationCenter.removeNotification(alert.getType());
                    switch (alert.getType()) {
                        case RATE_APP:
                            ServiceLocator.get(AppPreferences.class).setRateAppActivated(false);
                            break;
                        case NOW_PLAYING:
                            stopMusicPlayer();
                            break;
                        case INCOMING_SHARE_AVAILABLE:
                            IncomingShareManager incomingShareManager = ServiceLocator.get(IncomingShareManager.class);
                            incomingShareManager.clearAll();
                            break;
                        case REMOTE_SHARE_FILES_READY:
                            // This case assumes the alert's details are a RemoteShareDetail. A
                            // batch id of -1 means there is no batch, and a batch is only removed
                            // when the manager still knows it.
                            RemoteShareDetail detail = (RemoteShareDetail) alert.getDetails();
                            int batchId = detail.getBatchId();
                            if (batchId != -1) {
                                if (ServiceLocator.get(TransferBatchManager.class).getBatch(batchId) != null) {
                                    ServiceLocator.get(TransferBatchManager.class).removeBatch(batchId);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case UI_INFO_ADVANCED_BTN_CLICKED:
                    postCommand(UiCommand.CMD_DISPLAY_ADVANCED_INFO, null);
                    break;
                case UI_INFO_OPEN_SOURCE_LICENSE_BTN_CLICKED:
                    postCommand(UiCommand.CMD_DISPLAY_OPEN_SOURCE_LICENSES, null);
                    break;
                case UI_INFO_SCREEN_DISPLAYED:
                    // The client list is reset first, so the info screen does not show clients
                    // from an earlier visit. Then each query runs only if the device supports the
                    // matching task.
                    resetConnectedClients();
                    if (businessManager.appState.supports(ConnectedClientsTask.class)) {
                        businessManager.businessLogicMisc.getConnectedClients();
                    }
                    if (businessManager.appState.supports(DataRatesTask.class)) {
                        businessManager.businessLogicMisc.getDataRates();
                    }
                    break;
                case UI_INFO_SCREEN_REFRESH_TRANSFER_RATES:
                    if (businessManager.appState.supports(DataRatesTask.class)) {
                        businessManager.businessLogicMisc.getDataRates();
                    }
                    break;
                case UI_ADVANCED_INFO_ACTIVITY_DISPLAYED:
                    // The connection manager may be absent, and the refresh is skipped then.
                    if (businessManager.getConnectionManager() != null) {
                        businessManager.getConnectionManager().refreshInfo();
                    }
                    break;
                // Region now playing service state changes
                case UI_NOW_PLAYING_UPDATE:
                    boolean showNow = documentRequest.getExtras().getBoolean(getString(R.string.param_show_now_playing));
                    boolean playing = documentRequest.getExtras().getBoolean(getString(R.string.param_music_is_playing));
                    TrackInfo trackInfo = (TrackInfo) documentRequest.getExtras().getSerializable(getString(R.string.param_track_info));

                    // The second argument to updateNowPlaying is the opposite of the playing flag.
                    // A playing track passes false, and a paused or stopped one passes true.
                    if (playing) {
                        businessManager.notificationCenter.updateNowPlaying(showNow, false, trackInfo);
                    } else {
                        businessManager.notificationCenter.updateNowPlaying(showNow, true, trackInfo);
                    }
                    break;
                case UI_ERROR_UANBLE_JOIN:
                    // After the toast, Wi-Fi is switched off and the last network is switched back
                    // on 3000 ms later on the handler's thread. This method returns at once.
                    postCommand(UiCommand.CMD_DISPLAY_TOAST_UNABLE_JOIN_NETWORK, null);
                    WifiUtil.turnOffCurrentWifi();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiUtil.turnOnLastWifi();
                        }
                    }, 3000);
                    break;
                case UI_WRONG_CONCURENT_PASSWORD:
                    postCommand(UiCommand.CMD_CONCURENT_WRONG_PASSWORD, null);
                    break;
                case UI_SCAN_FOR_DEVICES_BTN_CLICKED:
                    updateNetworkStatus(NetworkStatus.ROUTER_OR_MOBILE_NETWORK_SCANNED);
                    break;
                case UI_WIFI_ON_STANDBY_CREATE_NOTIFICATION:
                    businessManager.notificationCenter.addWifiOnStandby();
                    break;
                case UI_WIFI_ON_STANDBY_REMOVE_NOTIFICATION:
                    businessManager.notificationCenter.removeWifiOnStandby();
                    break;
                case UI_CHECK_MANUAL_IP_BTN_CLICKED:
                    String manualIp = documentRequest.getExtras().getString(getString(R.string.param_manual_ip));
                    String unknownDeviceName = businessManager.getString(R.string.manual_ip_unknown_device_name);
                    businessManager.businessLogicMisc.checkManualIp(manualIp, unknownDeviceName);
                    break;
                case UI_CANCEL_CONNECTION:
                    // Waiting is cancelled first. If a remote connection is being obtained, the
                    // state machine is told the connection data is unavailable. In any other
                    // state, only the loading indicator is turned off.
                    if (businessManager.getConnectionManager() != null) {
                        businessManager.getConnectionManager().cancelWaiting();
                    }
                    if (businessManager.connectivityStateMachine.getConnectivityState() == ConnectivityState.OBTAIN_REMOTE_CONNECTION) {
                        //remove remote connection from WanJniDiscovery
                        if (businessManager.networkStateManager.getActiveServer() instanceof CumulusDevice) {
                            // For a cloud device, the WAN link is dropped in a started thread
                            // rather than on this one. A failed disconnect is only logged, and the
                            // state event below is sent either way.
                            new ResponsibleRoofThread() {

                                @Override
                                public void safeRun() {
                                    WanJniDiscovery wanJniDiscovery = WanJniDiscovery.getInstance();
                                    try {
                                        if (wanJniDiscovery.isConnected()) {
                                            wanJniDiscovery.disconnect();
                                        }
                                    } catch (Exception e) {
                                        AppLogger.getInstance().logException(Level.WARNING, "WanJniDiscovery disconnect fail on manual cancel", e);
                                    }
                                }
                            }.start();
                        }

                        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.CONNECTION_DATA_NOT_AVAILABLE);
                    } else {
                        // The LoadingHandler comes from ServiceLocator, not from this instance.
                        LoadingHandler itemLoadingHandler = ServiceLocator.get(LoadingHandler.class);
                        itemLoadingHandler.setLoading(false);
                    }
                    break;
                // Region filter list
                case UI_INITIAL_FILTERS_DATA_NEEDED:
                    // Filter lists follow the same initial and current pattern as the content
                    // lists, but go through the network helper.
                    businessManager.businessServices.getNetworkHelper().refresh(contentArguments, true, false);
                    break;
                case UI_CURRENT_FILTERS_DATA_NEEDED:
                    businessManager.businessServices.getNetworkHelper().refresh(contentArguments, false, isRefresh);
                    break;
                case UI_MORE_FILTERS_DATA_NEEDED:
                    // A more-filters request must carry FiltersArguments. Its filter data type
                    // picks the cached list that gets the next page.
                    ContentArguments.FiltersArguments filterArguments = (ContentArguments.FiltersArguments) dataFragmentArgument;
                    com.selnobex.seagatemedia.data.browse.query.MediaType filtersType = filterArguments.getFilterDataType();

                    BaseConverter filtersConverter = businessManager.businessServices.getNetworkHelper().getCachedData(filtersType, contentArguments);
                    if (filtersConverter != null) {
                        filtersConverter.getHost().loadMore(direction);
                    }
                    break;
                default:
                    break;
            }
        } else if (model instanceof ServiceEvent2) {
            ServiceEvent2 serviceEvent = (ServiceEvent2) model;
            switch (serviceEvent) {
                case SERVICE_FW_DOWNLOAD_FINISHED:
                    // A finished firmware download is uploaded straight away, from the file name
                    // given in the extras.
                    String fwFileName = documentRequest.getExtras().getString(getString(
                            R.string.param_fw_file_name));
                    businessManager.businessLogicMisc.uploadFirmware(fwFileName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancels every queued auto-upload through the dispatcher, then clears the auto-upload
     * progress in the notification center.
     */
    private void cancelAutoUploads() {
        Bundle autoUploadExtraBundle = new Bundle();
        TransferCommand autoCmd = new TransferCommand(TransferCommand.CommandKind.CMD);
        autoCmd.setCommand(OperationType.CANCEL_AUTO_UPLOADS);
        autoUploadExtraBundle.putSerializable(autoCmd.getKind().toString(), autoCmd);
        ServiceLocator.get(EventDispatcher.class).dispatchWithData(93, autoUploadExtraBundle);
        businessManager.notificationCenter.updateAutoUploads(false, 0L, 0L);
    }

    /**
     * Same command as cancelAutoUploads, but the chosen items ride on the command as its listener
     * so that only they are cancelled. A null list sends the command without it.
     */
    private void cancelAutoUploadItems(DocumentLists cancelingData) {
        Bundle autoUploadExtraBundle = new Bundle();
        TransferCommand autoCmd = new TransferCommand(TransferCommand.CommandKind.CMD);
        autoCmd.setCommand(OperationType.CANCEL_AUTO_UPLOADS);
        if (cancelingData != null) {
            autoCmd.setListener(cancelingData);
        }
        autoUploadExtraBundle.putSerializable(autoCmd.getKind().toString(), autoCmd);
        ServiceLocator.get(EventDispatcher.class).dispatchWithData(93, autoUploadExtraBundle);
        businessManager.notificationCenter.updateAutoUploads(false, 0L, 0L);
    }

    /**
     * Builds the list of active items for one transfer type from its file store and publishes it
     * with the type's ordinal. For the auto-upload type, items are filled only while auto-upload
     * is enabled. When it is off, or for an unlisted type, the published list has no items set.
     */
    public void loadTaskItems(TransferType type) {
        DocumentLists items = new DocumentLists<>();
        switch (type) {
            case DOWNLOAD:
                items.setItems(ServiceLocator.get(DownloadFileStore.class)
                        .filterAllActiveItems(new DownloadFileStore.ActiveFilter(), false));
                break;
            case UPLOAD:
                items.setItems(ServiceLocator.get(UploadFileStore.class)
                        .filterAllActiveItems(new UploadFileStore.ActiveFilter(), false));
                break;
            case FILE_OPERATION:
                items.setItems(ServiceLocator.get(BatchFileStore.class)
                        .filterAllActiveItems(new BatchFileStore.ActiveFilter(), false));
                break;
            case AUTO_UPLOAD:
                if (businessManager.businessLogicMisc.getAutoUploadSettings().isAutoUploadEnabled()) {
                    items.setItems(ServiceLocator.get(AutoUploadFileStore.class)
                            .filterAllActiveItems(new UploadFileStore.ActiveFilter(), false));
                }
                break;
            default:
                break;
        }
        // The screen reads the type back by ordinal, while requests arrive by code through
        // TransferType.fromCode.
        putInt(getString(R.string.param_current_tasks_type), type.ordinal());
        putSerializable(getString(R.string.param_template_loaded_task_items), items);
        publishTemplate();
    }

    /**
     * The permission dialog is asked for only on a mobile network when the network state manager
     * says to ask. Otherwise permission counts as granted at once.
     */
    public void requestMobileDataPermission() {
        if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile && businessManager.networkStateManager.shouldAskMobileData()) {
            Bundle extras = new Bundle();
            extras.putInt(getString(R.string.param_template_dialog_type),
                    MobileDataAccess.MobileDataPermission.ordinal());
            postCommand(UiCommand.CMD_SHOW_DIALOG, extras);
        } else {
            businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.MOBILE_DATA_PERMISSION_GRANTED);
        }
    }

    /**
     * The mobile-data question only comes first when on mobile, asking is due, and no remote
     * session exists. With an Activity the dialog opens on it, and without one the screen is asked
     * to show it. In all other cases the remote-access screen opens straight away.
     */
    public void openRemoteAccess(Activity activity) {
        if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile
                && businessManager.networkStateManager.shouldAskMobileData()
                && !businessManager.sourceHelper.hasTappinConnection()
                && !businessManager.sourceHelper.hasCumulusConnection()) {
            if (activity == null) {
                Bundle extras = new Bundle();
                extras.putInt(getString(R.string.param_template_dialog_type),
                        MobileDataAccess.MobileDataPermission.ordinal());
                postCommand(UiCommand.CMD_SHOW_DIALOG, extras);
            } else {
                MobileDataDialog.showOn(activity);
            }
        } else {
            showRemoteAccess();
        }
    }

    /**
     * Usernames are always sent, possibly null. A password goes into the extras only when
     * credentials are stored, and the account token only when the session remembers credentials.
     */
    private void showRemoteAccess() {
        Bundle extras = new Bundle();
        extras.putString(getString(R.string.param_template_tappin_username),
                businessManager.nasCredentialManager.getUserId());
        if (businessManager.nasCredentialManager.hasCredentials()) {
            extras.putString(getString(R.string.param_template_tappin_password),
                    businessManager.nasCredentialManager.getPassword());
        }
        extras.putString(getString(R.string.param_template_cumulus_username),
                businessManager.wanSessionManager.getAccountId());
        if (businessManager.wanSessionManager.isRememberCredentials()) {
            extras.putString(getString(R.string.param_template_cumulus_password),
                    businessManager.wanSessionManager.getAccountToken());
        }
        postCommand(UiCommand.CMD_DISPLAY_REMOTE_ACCESS, extras);
    }

    /**
     * Credentials are cleared before the list controller and state machine react, so both see the
     * signed-out state. The two updates publish SIGNED_OUT and then NO_CREDENTIALS, so the
     * template ends on NO_CREDENTIALS.
     */
    public void signOutTappin() {
        businessManager.nasCredentialManager.clearCredentials();
        businessManager.listController.onTappinSignedOut();
        // A custom Answers event records the sign-out.
        Answers.getInstance().logCustom(new CustomEvent("Log Out").putCustomAttribute("Seagate Central", "Success"));
        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED);
        updateTappinCredentials(LoginStatus.SIGNED_OUT);
        updateTappinCredentials(LoginStatus.NO_CREDENTIALS);
    }

    /**
     * Same sequence as signOutTappin, for the WAN session. It then also marks cloud access as
     * unavailable and logged out, and updates the cloud set-up notification.
     */
    public void signOutCumulus() {
        businessManager.wanSessionManager.signOut();
        businessManager.listController.onCumulusSignedOut();
        Answers.getInstance().logCustom(new CustomEvent("Log Out").putCustomAttribute("Seagate Personal Cloud", "Success"));
        businessManager.connectivityStateMachine.handleConnectivityEvent(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED);
        updateCumulusCredentials(LoginStatus.SIGNED_OUT);
        updateCumulusCredentials(LoginStatus.NO_CREDENTIALS);
        businessManager.appState.setCumulusAvailable(false);
        businessManager.appState.setCumulusLoggedIn(false);
        businessManager.notificationCenter.updateSetupClouds(false);
    }

    /**
     * Clears the sign-in action flag without publishing. The screen sees it with the next
     * template.
     */
    public void clearTappinRequireAction() {
        putBoolean(getString(R.string.param_template_tappin_require_action), false);
    }

    public void clearCumulusRequireAction() {
        putBoolean(getString(R.string.param_template_cumulus_require_action), false);
    }

    /**
     * Puts one page of list results into the template. It holds the list type by ordinal, the
     * total count, the items wrapped in DocumentLists and the LoadInfo, published together in one
     * template.
     */
    public void updateLoadedItems(final List<FileEntry> items, final int totalElements,
                                  final ContentListType dataType, final LoadInfo loadInfo) {
        putInt(getString(R.string.param_current_data_type), dataType.ordinal());
        putInt(getString(R.string.param_template_items_total_count), totalElements);

        DocumentLists<FileEntry> dataItems = new DocumentLists<>();
        dataItems.setItems(items);
        putSerializable(getString(R.string.param_template_loaded_items), dataItems);
        putSerializable(getString(R.string.param_template_items_load_info), loadInfo);
        publishTemplate();
    }

    /**
     * Same as updateLoadedItems, but under the moments play-section keys, so both lists can stay
     * in the template at the same time.
     */
    public void updateMomentsPlayItems(final List<FileEntry> items, final int totalElements,
                                       final ContentListType dataType, final LoadInfo loadInfo) {
        putInt(getString(R.string.param_moments_section_play_data_type), dataType.ordinal());
        putInt(getString(R.string.param_moments_section_play_items_total_count), totalElements);

        DocumentLists<FileEntry> dataItems = new DocumentLists<>();
        dataItems.setItems(items);
        putSerializable(getString(R.string.param_moments_section_play_loaded_items), dataItems);
        putSerializable(getString(R.string.param_moments_section_play_items_load_info), loadInfo);
        publishTemplate();
    }

    /**
     * The share-target items and their remote flag go into the template together in one publish.
     */
    public void updateShareTargetItems(final List<TransferItem> items, final boolean hasRemoteItems) {
        DocumentLists<TransferItem> dataItems = new DocumentLists<>();
        dataItems.setItems(items);
        putSerializable(getString(R.string.param_template_loaded_share_target_items), dataItems);
        putBoolean(getString(R.string.param_template_loaded_share_target_has_remote_items), hasRemoteItems);
        publishTemplate();
    }

    /**
     * The three stop-loading helpers set the flag true, set it false, or remove it. A screen can
     * therefore tell "hide" apart from "no instruction".
     */
    public void showStopLoadingDialog() {
        putBoolean(getString(R.string.param_template_stop_loading_dialog), true);
        publishTemplate();
    }

    public void hideStopLoadingDialog() {
        putBoolean(getString(R.string.param_template_stop_loading_dialog), false);
        publishTemplate();
    }

    public void clearStopLoadingDialog() {
        removeKey(getString(R.string.param_template_stop_loading_dialog));
        publishTemplate();
    }

    /**
     * The current user id and password are read back from the credential manager, not from the
     * caller. The require-action flag is set so the screen reacts until clearTappinRequireAction
     * is called.
     */
    public void updateTappinCredentials(final LoginStatus loginStatus) {
        putString(getString(R.string.param_template_tappin_username),
                businessManager.nasCredentialManager.getUserId());
        putString(getString(R.string.param_template_tappin_password),
                businessManager.nasCredentialManager.getPassword());
        putInt(getString(R.string.param_template_tappin_credentails_status), loginStatus.ordinal());
        putBoolean(getString(R.string.param_template_tappin_require_action), true);
        publishTemplate();
    }

    /**
     * Cumulus counterpart of updateTappinCredentials. It publishes the account id and token with
     * the status and sets its own require-action flag.
     */
    public void updateCumulusCredentials(final LoginStatus loginStatus) {
        putString(getString(R.string.param_template_cumulus_username),
                businessManager.wanSessionManager.getAccountId());
        putString(getString(R.string.param_template_cumulus_password),
                businessManager.wanSessionManager.getAccountToken());
        putInt(getString(R.string.param_template_cumulus_credentails_status), loginStatus.ordinal());
        putBoolean(getString(R.string.param_template_cumulus_require_action), true);
        publishTemplate();
    }

    public void updateCategoryCount() {
        putSerializable(getString(R.string.param_template_category_count),
                businessManager.appState.getCategoryCount());
        publishTemplate();
    }

    /**
     * The disconnect flag travels under a fixed key next to the cloud list, in the same publish.
     */
    public void updateAvailableClouds(final List<CloudItem> clouds, final boolean disconnect) {
        DocumentLists<CloudItem> items = new DocumentLists<>();
        items.setItems(clouds);
        putSerializable(getString(R.string.param_available_clouds), items);
        putBoolean("key_disconnected_cloud_service", disconnect);
        publishTemplate();
    }

    public void updateRemoteAccessServices(final List<RemoteAccessItem> items) {
        DocumentLists<RemoteAccessItem> accessItems = new DocumentLists<>();
        accessItems.setItems(items);
        putSerializable(getString(R.string.param_available_remote_access_services), accessItems);
        publishTemplate();
    }

    /**
     * Same as updateCloudFoldersWithId with an id of 0.
     */
    public void updateCloudFolders(final List<ToggleItem> toggleItems) {
        DocumentLists<ToggleItem> items = new DocumentLists<>();
        items.setItems(toggleItems);
        putSerializable(getString(R.string.param_cloud_folders), items);
        // These are the sync folders of Dropbox (service 0), the one cloud of drives without the cloud-folder API.
        putLong(getString(R.string.param_cloud_folders_id), 0L);
        publishTemplate();
    }

    /**
     * The service id is widened to long because the folders-id key is always stored as a long.
     */
    public void updateCloudFoldersWithId(final List<ToggleItem> toggleItems, final int id) {
        DocumentLists<ToggleItem> items = new DocumentLists<>();
        items.setItems(toggleItems);
        putSerializable(getString(R.string.param_cloud_folders), items);
        putLong(getString(R.string.param_cloud_folders_id), (long) id);
        publishTemplate();
    }

    public void updateEcoModePowerStatus(boolean current) {
        putBoolean("EcoModePowerStatusObtained", current);
        publishTemplate();
    }

    /**
     * The three refresh requests differ only in key and window. RefreshAny and RefreshOnlyLocal
     * are throttled separately, with 1000 ms for the normal requests.
     */
    public void requestRefreshAny() {
        throttledRefresh("RefreshAny", 1000);
    }

    public void requestRefreshOnlyLocal() {
        throttledRefresh("RefreshOnlyLocal", 1000);
    }

    /**
     * Nothing is delayed here. The local refresh is published at once, only with a 3000 ms
     * throttle window instead of 1000.
     */
    public void requestRefreshOnlyLocalDelayed() {
        throttledRefresh("RefreshOnlyLocal", 3000);
    }

    // Publishes the refresh flag unless the previous refresh happened less than delay ms ago
    private void throttledRefresh(String key, int delay) {
        // An unknown key keeps lastRefreshMillis at 0 and is always published, without any time
        // being recorded for it.
        long lastRefreshMillis = 0;
        if (key.equals("RefreshAny")) {
            lastRefreshMillis = lastAnyRefreshMillis;
        } else if (key.equals("RefreshOnlyLocal")) {
            lastRefreshMillis = lastLocalRefreshMillis;
        }

        long now = System.currentTimeMillis();
        // Any earlier refresh makes now minus last differ from now, so the time check decides. For
        // example, with last at 10000 and a 1000 ms window, a call at 10500 is dropped (500 is not
        // above 1000), and a call at 11200 publishes and records 11200.
        if (lastRefreshMillis == 0
                || ((now - lastRefreshMillis) != now && (now - lastRefreshMillis) > delay)) {

            if (key.equals("RefreshAny")) {
                lastAnyRefreshMillis = now;
            } else if (key.equals("RefreshOnlyLocal")) {
                lastLocalRefreshMillis = now;
            }

            // The flag stays true in the template until removeKeyAndUpdate removes it, as
            // UI_SERVER_SELECTED does for both refresh keys.
            putBoolean(key, true);
            publishTemplate();
        }
    }

    /**
     * The removal and the publish form one step. Every screen gets a template without the key.
     */
    public void removeKeyAndUpdate(final String key) {
        removeKey(key);
        publishTemplate();
    }

    protected void updateDataLoadingFailed(boolean visible) {
        putBoolean("ShowDataLoadingFailed", visible);
        publishTemplate();
    }

    /**
     * When a scan starts, old scan results and errors are removed first, so they are not shown
     * next to the new progress.
     */
    protected void updateScanState(boolean inProgress) {
        if (inProgress) {
            removeKey(getString(R.string.param_template_scanned_networks));
            removeKey(getString(R.string.param_template_scan_error));
        }
        putBoolean(getString(R.string.param_template_scan_progress), true);
        publishTemplate();
    }

    /**
     * Publishes the server list from the network state manager. The current device from the list
     * controller is added only when it is non-null, so an older value under that key stays
     * otherwise.
     */
    public void updateAvailableServers() {
        DocumentLists items = new DocumentLists<>();
        items.setItems(businessManager.networkStateManager.getAvailableServers());
        putSerializable(businessManager.getString(R.string.param_template_available_servers), items);
        if (businessManager.listController.getCurrentDevice() != null) {
            putSerializable(businessManager.getString(R.string.param_template_active_device),
                    businessManager.listController.getCurrentDevice());
        }
        publishTemplate();
    }

    /**
     * Scan results replace the progress flag, and the error flag travels with them in one publish.
     */
    protected void updateScannedNetworks(final DocumentLists scannedNetworks, boolean error) {
        removeKey(getString(R.string.param_template_scan_progress));
        putBoolean(getString(R.string.param_template_scan_error), error);
        putSerializable(getString(R.string.param_template_scanned_networks), scannedNetworks);
        publishTemplate();
    }

    /**
     * With true, the battery status ordinal and percentage are published. With false, only the
     * status key is removed, while the percentage key stays.
     */
    public void updateBatteryStatus(final boolean updateConnected) {
        if (updateConnected) {
            putInt("CurrentBatteryStatus", businessManager.appState.getBatteryStatus().ordinal());
            putInt("BatteryChargedPercentage", businessManager.appState.getBatteryPercentage());
            publishTemplate();
        } else {
            removeKey("CurrentBatteryStatus");
            publishTemplate();
        }
    }

    /**
     * A full client list is preferred. The bare count is sent only when the list is empty and the
     * count is positive. When both are zero, neither key is touched. Battery values go along in
     * every case.
     */
    public void updateConnectedClients() {
        if (businessManager.appState.getConnectedClients().size() > 0) {
            DocumentLists hosts = new DocumentLists<>();
            hosts.setItems(businessManager.appState.getConnectedClients());
            putSerializable(businessManager.getString(R.string.param_connected_client_list), hosts);
        } else if (businessManager.appState.getConnectedClientCount() > 0) {
            putSerializable(businessManager.getString(R.string.param_connected_client_number),
                    Integer.valueOf(businessManager.appState.getConnectedClientCount()));
        }
        putInt("BatteryChargedPercentage", businessManager.appState.getBatteryPercentage());
        putInt("CurrentBatteryStatus", businessManager.appState.getBatteryStatus().ordinal());
        publishTemplate();
    }

    /**
     * The empty list is published once so screens clear their client display. The key is then
     * removed and published again, so later templates carry no client list until
     * updateConnectedClients adds one.
     */
    public void resetConnectedClients() {
        businessManager.appState.setConnectedClients(new ArrayList<>());

        DocumentLists items = new DocumentLists<>();
        items.setItems(businessManager.appState.getConnectedClients());
        putSerializable(businessManager.getString(R.string.param_connected_client_list), items);
        publishTemplate();

        removeKey(businessManager.getString(R.string.param_connected_client_list));
        publishTemplate();
    }

    public void updateTrafficInfo() {
        try {
            List<TrafficInfo> trafficInfoList = businessManager.appState.getTrafficInfo();
            if (trafficInfoList != null) {
                for (TrafficInfo trafficInfo : trafficInfoList) {
                    if (trafficInfo.getIpAddress().trim().equals("0.0.0.0/0")) {
                        putLong(businessManager.getString(R.string.param_info_traffic_data),
                                trafficInfo.getTraffic().longValue());
                        publishTemplate();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Exception on obtaining traffic info");
        }
    }

    /**
     * Empty strings stand in for a missing device, encryption or MAC, so the advanced-info screen
     * always finds these keys. The ready flag is set last, just before the one publish.
     */
    public void updateActiveDeviceInfo() {
        if (businessManager.appState.getActiveDevice() != null) {
            String deviceName = businessManager.appState.getActiveDevice().getName();
            String deviceIP = businessManager.appState.getActiveDevice().getIp();
            putSerializable(businessManager.getString(R.string.param_template_active_device_name), deviceName);
            putSerializable(businessManager.getString(R.string.param_template_wifi_ip), deviceIP);
        } else {
            putSerializable(businessManager.getString(R.string.param_template_active_device_name), "");
            putSerializable(businessManager.getString(R.string.param_template_wifi_ip), "");
        }

        if (businessManager.appState.getWifiEncryption() != null) {
            putString(businessManager.getString(R.string.param_template_wifi_encryption),
                    businessManager.appState.getWifiEncryption().toString());
        } else {
            putString(businessManager.getString(R.string.param_template_wifi_encryption), "");
        }

        // A channel of 0 or below is published as -1.
        if (businessManager.appState.getWifiChannel() > 0) {
            putInt(businessManager.getString(R.string.param_template_wifi_channel),
                    businessManager.appState.getWifiChannel());
        } else {
            putInt(businessManager.getString(R.string.param_template_wifi_channel), -1);
        }

        // A known firewall status is published by its value. When it is unknown, -1 is written
        // only if the device supports the security status request. Otherwise the key keeps what it
        // held before.
        if (businessManager.appState.getFirewallStatus() != null) {
            putInt(businessManager.getString(R.string.param_template_wifi_firewall),
                    businessManager.appState.getFirewallStatus().getValue());
        } else if (businessManager.appState.supports(NetworkSecurityStatusRequest.class)) {
            putInt(businessManager.getString(R.string.param_template_wifi_firewall), -1);
        }

        // Via a router, the MAC comes from the device connection info, and only for a local link:
        // neither a WAN tunnel nor cloud access, with connection info present. Off a router, it is
        // read from the network monitor.
        String mac = "";
        if (businessManager.networkStateManager.isConnectedViaRouter()) {
            if (!businessManager.sourceHelper.isWanTunnel() &&
                    !businessManager.sourceHelper.isCloudAccess()) {
                if (businessManager.appState.getConnectionInfo() != null) {
                    mac = businessManager.appState.getConnectionInfo().getMacAddress();
                }
            }
        } else {
            mac = businessManager.networkMonitor.getMacAddress();
        }
        putString(businessManager.getString(R.string.param_template_wifi_mac), mac);

        putBoolean(getString(R.string.param_template_advanced_info_ready), true);

        publishTemplate();
    }

    /**
     * Puts the whole connection picture into the template: router or mobile, network type, Wi-Fi
     * name, device to show, connected network and the status ordinal.
     */
    public void updateNetworkStatus(NetworkStatus status) {
        boolean isRouterOrMobile = false;
        if (businessManager.networkStateManager.isConnectedViaRouter() || businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            isRouterOrMobile = true;
        }
        putBoolean(businessManager.getString(R.string.param_template_is_router_or_mobile),
                isRouterOrMobile);

        putInt(businessManager.getString(R.string.param_template_network_type),
                businessManager.networkMonitor.getNetworkType().ordinal());
        putString(businessManager.getString(R.string.param_template_wifi_name),
                businessManager.networkMonitor.getWifiName());
        // The device shown prefers the pending server, then the active server, then the app
        // state's device. If all three are null, the key keeps its old value.
        if (businessManager.networkStateManager.getPendingServer() != null) {
            putSerializable(businessManager.getString(R.string.param_template_active_device), businessManager.networkStateManager.getPendingServer());
        } else if (businessManager.networkStateManager.getActiveServer() != null) {
            putSerializable(businessManager.getString(R.string.param_template_active_device), businessManager.networkStateManager.getActiveServer());
        } else if (businessManager.appState.getActiveDevice() != null) {
            putSerializable(businessManager.getString(R.string.param_template_active_device),
                    businessManager.appState.getActiveDevice());
        }
        if (businessManager.appState.getConnectedNetwork() != null) {
            putSerializable(businessManager.getString(R.string.param_template_connected_network),
                    (Serializable) businessManager.appState.getConnectedNetwork());
        }

        // For an unstable access-point join, the name of the network being joined is added so the
        // screen can name it.
        if (status == NetworkStatus.AP_UNSTABLE_JOIN && null != businessManager.wifiNetworkController.getNetworkToJoin()) {
            putString(businessManager.getString(R.string.param_template_network_to_connect_to),
                    businessManager.wifiNetworkController.getNetworkToJoin().getName());
        }
        // For NO_SMS_DISCOVERED, the status is stored but not published here. The publish happens
        // in the internet-check callback, together with the availability ordinal.
        if (status == NetworkStatus.NO_SMS_DISCOVERED) {
            if (status == NetworkStatus.CONNECTED_VIA_MOBILE
                    || status == NetworkStatus.MOBILE_REMOTE_ACCESS_NOT_AVAILABLE) {
                putInt(businessManager.getString(R.string.param_template_mobile_network_speed),
                        businessManager.networkMonitor.getMobileNetworkSpeed().ordinal());
            }
            putInt(businessManager.getString(R.string.param_template_connection_status),
                    status.ordinal());
            // the template is published once internet availability is known
            businessManager.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
                @Override
                public void onInternetVerified(final InternetAvailability availability) {
                    // The publish is posted to the UI thread of the current screen. If no screen
                    // is current when the check ends, this call publishes nothing, and the stored
                    // status waits for the next publish.
                    if (BaseActivity.getCurrentScreen() != null) {
                        BaseActivity.getCurrentScreen().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                putInt(businessManager.getString(R.string.param_template_network_internet_availability),
                                        availability.ordinal());
                                publishTemplate();
                            }
                        });
                    }
                }
            });
        } else {
            // Mobile network speed is added only for the two mobile statuses. All other statuses
            // publish at once without it.
            if (status == NetworkStatus.CONNECTED_VIA_MOBILE
                    || status == NetworkStatus.MOBILE_REMOTE_ACCESS_NOT_AVAILABLE) {
                putInt(businessManager.getString(R.string.param_template_mobile_network_speed),
                        businessManager.networkMonitor.getMobileNetworkSpeed().ordinal());
            }
            putInt(businessManager.getString(R.string.param_template_connection_status), status.ordinal());
            publishTemplate();
        }
    }

    /**
     * An empty partition list publishes nothing and leaves any earlier partitions in the template.
     */
    public void updateDevicePartitions() {
        List<PartitionInfo> items = businessManager.appState.getPartitions();
        if (items.size() > 0) {
            DocumentLists<PartitionInfo> partitions = new DocumentLists<>();
            partitions.setItems(items);
            putSerializable(businessManager.getString(R.string.param_template_device_partitions), partitions);
            publishTemplate();
        }
    }

    /**
     * Publishes only when the app state has a connected network. A null network sends no update.
     */
    public void updateConnectedNetwork() {
        if (businessManager.appState.getConnectedNetwork() != null) {
            putSerializable(businessManager.getString(R.string.param_template_connected_network),
                    (Serializable) businessManager.appState.getConnectedNetwork());
            publishTemplate();
        }
    }

    /**
     * Shows the scanning state: Wi-Fi name, NETWORK_SCANNING_IN_PROGRESS, router or mobile, and
     * network type, in one publish. It uses the same router-or-mobile rule as updateNetworkStatus.
     */
    public void updateScanningStatus() {
        putString(businessManager.getString(R.string.param_template_wifi_name), businessManager.networkMonitor.getWifiName());
        putInt(businessManager.getString(R.string.param_template_connection_status),
                NetworkStatus.NETWORK_SCANNING_IN_PROGRESS.ordinal());
        boolean isRouterOrMobile = false;
        if (businessManager.networkStateManager.isConnectedViaRouter() || businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            isRouterOrMobile = true;
        }
        putBoolean(businessManager.getString(R.string.param_template_is_router_or_mobile),
                isRouterOrMobile);
        putInt(businessManager.getString(R.string.param_template_network_type),
                businessManager.networkMonitor.getNetworkType().ordinal());

        publishTemplate();
    }

    /**
     * False writes the key as false. True removes the key, so the template then carries no value
     * for it.
     */
    public void updateConnectivity(boolean show) {
        if (!show) {
            putBoolean(
                    businessManager.getString(R.string.param_go_to_connectivity),
                    show);
            publishTemplate();
        } else {
            removeKey(businessManager.getString(R.string.param_go_to_connectivity));
            publishTemplate();
        }
    }

    /**
     * The clicked handle and the list it came from are sent as a one-off CMD_SHOW_DOWNLOAD command
     * rather than stored in the template.
     */
    public void showDownload(String mediaHandle, DocumentLists<FileEntry> gestureItems) {
        Bundle args = new Bundle();
        args.putString(getString(R.string.param_clicked_item), mediaHandle);
        args.putSerializable(getString(R.string.param_clicked_item_list),
                gestureItems);
        postCommand(UiCommand.CMD_SHOW_DOWNLOAD, args);
    }

    /**
     * This runs only while the music service connector is connected. The stop action is sent to
     * the playback service by intent, then the screens are told through CMD_STOP_MUSIC_PLAYER.
     */
    public void stopMusicPlayer() {
        MusicServiceConnector musicConnector = ServiceLocator.get(MusicServiceConnector.class);
        if (musicConnector.isConnected()) {
            Context context = ServiceLocator.get(SMApplication.class).getApplicationContext();
            Intent intent = new Intent(context, MusicPlaybackService.class);
            intent.putExtra("extra_action", 50009);
            // From Android O on, the service must be started with startForegroundService. Older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            postCommand(UiCommand.CMD_STOP_MUSIC_PLAYER, null);
        }
    }

    /**
     * Same flow as stopMusicPlayer, but with its own action code in the intent and the
     * CMD_STOP_MUSIC_PLAYER_WITHOUT_CAST command.
     */
    public void stopMusicPlayerWithoutCast() {
        MusicServiceConnector musicConnector = ServiceLocator.get(MusicServiceConnector.class);
        if (musicConnector.isConnected()) {
            Context context = ServiceLocator.get(SMApplication.class).getApplicationContext();
            Intent intent = new Intent(context, MusicPlaybackService.class);
            intent.putExtra("extra_action", 50010);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            postCommand(UiCommand.CMD_STOP_MUSIC_PLAYER_WITHOUT_CAST, null);
        }
    }

    /**
     * Uses the default delay of 1000 ms.
     */
    public void scheduleTask(final ContentSection section, final String extras, final String pref_key) {
        scheduleTask(section, extras, pref_key, 1000);
    }

    /**
     * A null section or empty extras ends the call before anything happens, including the rate-app
     * check.
     */
    public void scheduleTask(final ContentSection section, final String extras,
                             final String pref_key, int delay) {
        if (section == null || TextUtils.isEmpty(extras)) {
            return;
        }

        // When the preference key says it is time to rate, the rate prompt is activated and the
        // notification center is updated with false.
        boolean isRateTime = ServiceLocator.get(AppPreferences.class).isRateTime(pref_key);
        if (isRateTime) {
            ServiceLocator.get(AppPreferences.class).setRateAppActivated(true);

            businessManager.notificationCenter.updateRateApp(false);
        }

        // The request type is chosen when the task is scheduled, not when it runs. Firmware at
        // least at the first listed generation, or a satellite device, gets ContentSectionRequest,
        // and others get ViewsRequest.
        final boolean legacyRequest = FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW)
                || FirmwareManager.isSatellite();

        // The request is started after the delay on the handler's thread, and runs through
        // executeTaskAsync.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (legacyRequest) {
                    new ContentSectionRequest(section, extras).executeTaskAsync();
                } else {
                    new ViewsRequest(section, extras).executeTaskAsync();
                }
            }
        }, delay);


    }

    /**
     * Bundle.putAll copies the mappings into a new Bundle while holding the lock. Later changes to
     * the template therefore do not affect a bundle already posted, but the values themselves are
     * shared references. Every publish carries the whole template.
     */
    private void publishTemplate() {
        Bundle bundle = new Bundle();

        synchronized (bundleLock) {
            bundle.putAll(templateBundle);
        }

        postCommand(UiCommand.CMD_TEMPLATE_UPDATE, bundle);
    }

    /**
     * Notifications are sent in a bundle of their own and are not stored in the template, so later
     * template publishes do not repeat them.
     */
    public void updateNotifications(final List<Alert> alerts) {
        Bundle bundle = new Bundle();

        DocumentLists<Alert> notificationItems = new DocumentLists<>();
        notificationItems.setItems(alerts);
        bundle.putSerializable(getString(R.string.param_notifications), notificationItems);

        postCommand(UiCommand.CMD_UPDATE_NOTIFICATIONS, bundle);
    }

    public void hideShowcase() {
        postCommand(UiCommand.CMD_HIDE_GS_SHOWCASE, null);
    }

    public void hideSlide() {
        postCommand(UiCommand.CMD_HIDE_GS_SLIDE, null);
    }

    public void stopDiscoveryService() {
        FwUpgradeJobService.scheduleJob();
    }

    /**
     * The error message goes out as a one-off command and is not stored in the template.
     */
    public void updateFolderCreationError(String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.param_folder_creation_error), errorMessage);

        postCommand(UiCommand.CMD_CREATE_FOLDER_ERROR, bundle);
    }

    /**
     * Only one of error or device is sent. A non-empty error wins, and the device key is used only
     * when the error is null or empty.
     */
    public void updateManualIpChecked(UPnPDevice device, String error) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(error)) {
            bundle.putString("manual_lan_ip_check_error", error);
        } else {
            bundle.putSerializable("manual_lan_ip_device_found", device);
        }

        postCommand(UiCommand.CMD_MANUAL_IP_CHECKED, bundle);
    }

    /**
     * The items are copied into an ArrayList, whatever List type the caller passed, before being
     * wrapped and stored.
     */
    public void updateFilterCategoryDetails(final List<MediaItem> mediaItems, final ContentListType dataType,
                                            final int totalElements, final LoadInfo loadInfo) {
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>();
        mediaItemArrayList.addAll(mediaItems);

        DocumentLists<MediaItem> filterItems = new DocumentLists<>();
        filterItems.setItems(mediaItemArrayList);

        putInt(getString(R.string.param_current_data_type), dataType.ordinal());
        putInt("key_filter_category_details_items_total_count", totalElements);
        putSerializable("key_loaded_filter_category_details_items", filterItems);
        putSerializable("key_filter_category_details_items_load_info", loadInfo);
        publishTemplate();
    }

    /**
     * Same as updateFilterCategoryDetails, under the category keys, so category and detail lists
     * can stay in the template together.
     */
    public void updateFilterCategories(final List<MediaGroup> mediaGroups, final ContentListType dataType,
                                       final int totalElements, final LoadInfo loadInfo) {
        ArrayList<MediaGroup> mediaGroupsArrayList = new ArrayList<>();
        mediaGroupsArrayList.addAll(mediaGroups);

        DocumentLists<MediaGroup> filterItems = new DocumentLists<>();
        filterItems.setItems(mediaGroupsArrayList);

        putInt(getString(R.string.param_current_data_type), dataType.ordinal());
        putInt("key_filter_category_items_total_count", totalElements);
        putSerializable("key_loaded_filter_category_items", filterItems);
        putSerializable("key_filter_category_items_load_info", loadInfo);
        publishTemplate();
    }

    // ==============================
    // Names under which the connection code (states, tasks, monitor, Wi-Fi controller)
    // calls this controller; each passes on to the update that publishes the template.
    // ==============================

    public void setNetworkStatus(NetworkStatus status) {
        // setNetworkStatus, showNetworkStatus, showTroubleshooting and notifyStatus all run the
        // same updateNetworkStatus, so all four publish in the same way.
        updateNetworkStatus(status);
    }

    public void showNetworkStatus(NetworkStatus status) {
        updateNetworkStatus(status);
    }

    public void showTroubleshooting(NetworkStatus status) {
        updateNetworkStatus(status);
    }

    public void onManualIpChecked(UPnPDevice device, String error) {
        updateManualIpChecked(device, error);
    }

    /** The scan results changed. */
    public void refresh() {
        // Two publishes follow: first the server list, then the category count.
        updateAvailableServers();
        updateCategoryCount();
    }

    public void refreshPlaylist() {
        updateAvailableServers();
    }

    /**
     * sendCommand and sendUiCommand both post through postCommand with no change to the command or
     * extras.
     */
    public void sendCommand(UiCommand command, Bundle extras) {
        postCommand(command, extras);
    }

    public void sendUiCommand(UiCommand command, Bundle extras) {
        postCommand(command, extras);
    }

    public void stopPlayback() {
        stopMusicPlayer();
    }

    public void clearPlaylistState() {
        stopMusicPlayerWithoutCast();
    }

    public void refreshContent() {
        requestRefreshAny();
    }

    public void onConnectionEstablished() {
        updateConnectedNetwork();
    }

    public void onNetworkStateChanged() {
        updateScanningStatus();
    }

    public void onNetworkDetected() {
        updateScanningStatus();
    }

    public void onInfoReady() {
        updateActiveDeviceInfo();
    }

    public void refreshDeviceInfo() {
        updateActiveDeviceInfo();
    }

    public void onConnected() {
        updateDevicePartitions();
    }

    /** After a finished file job or a new server file list: the partitions and the shown list reload. */
    public void reload() {
        // The partitions publish only when the list is non-empty. The refresh after it is still
        // throttled, so a second reload within 1000 ms of the last one refreshes partitions only.
        updateDevicePartitions();
        requestRefreshAny();
    }

    public void setBatteryKnown(boolean known) {
        updateBatteryStatus(known);
    }

    /**
     * Loading maps onto the stop-loading dialog flag: true shows it and false hides it. Both
     * publish the template.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showStopLoadingDialog();
        } else {
            hideStopLoadingDialog();
        }
    }

    // ==============================
    // Names under which the screens, players and transfers call this controller; each passes on
    // to the request or template update it stands for.
    // ==============================

    public void addRecentItem(ContentSection section, String extras, String prefKey) {
        // addRecentItem, addToPlaylist, markPlayed, openItem and record all schedule the same
        // section request with the default 1000 ms delay.
        scheduleTask(section, extras, prefKey);
    }

    public void addToPlaylist(ContentSection section, String extras, String prefKey) {
        scheduleTask(section, extras, prefKey);
    }

    public void markPlayed(ContentSection section, String extras, String prefKey) {
        scheduleTask(section, extras, prefKey);
    }

    public void openItem(ContentSection section, String extras, String prefKey) {
        scheduleTask(section, extras, prefKey);
    }

    public void record(ContentSection section, String extras, String prefKey) {
        scheduleTask(section, extras, prefKey);
    }

    /**
     * Clearing the playlist stops the player through the no-cast stop path.
     */
    public void clearPlaylist() {
        stopMusicPlayerWithoutCast();
    }

    public void resetPlayback() {
        stopMusicPlayer();
    }

    /** The slideshow's added music stops with the slideshow. */
    public void cancelAddMusicAction() {
        stopMusicPlayer();
    }

    public void notifyStatus(NetworkStatus status) {
        updateNetworkStatus(status);
    }

    /**
     * The message goes out as the one-off folder-creation error command.
     */
    public void showMessage(String message) {
        updateFolderCreationError(message);
    }

    /**
     * This removes the folder-creation error key from the template and publishes at once.
     */
    public void hideMessage() {
        removeKeyAndUpdate(getString(R.string.param_folder_creation_error));
    }

    public void publishItems(List<TransferItem> items, boolean hasRemoteItems) {
        updateShareTargetItems(items, hasRemoteItems);
    }

    public void requestStreamUrl(String mediaHandle, DocumentLists<FileEntry> items) {
        showDownload(mediaHandle, items);
    }

    /**
     * Goes through the local-only refresh with its 1000 ms throttle window.
     */
    public void checkFiles() {
        requestRefreshOnlyLocal();
    }

    public void refreshAll() {
        requestRefreshAny();
    }

    public void prepareUpdate() {
        requestRefreshAny();
    }

    public void resumePlayback() {
        requestRefreshAny();
    }

    public void showPlaylistStatus() {
        updateActiveDeviceInfo();
    }

    /**
     * Visible removes the go-to-connectivity key, and not visible stores it as false, as
     * updateConnectivity does.
     */
    public void setSettingsVisible(boolean visible) {
        updateConnectivity(visible);
    }
}
