/*
 * Carries out device, account and housekeeping operations on behalf of a BusinessManager, from
 * remote logins and device commands to sleep, wake-up, manual IP checks and log cleanup. The
 * request-based operations each build one request object, attach a ResponseListener2 whose three
 * callbacks route to success, timeout and error handlers, and start it with executeTaskAsync.
 * Results are written back into businessManager's appState, uiStateController, notificationCenter
 * and state machines, or sent out as numbered EventDispatcher events whose Bundle carries a status
 * string. One Handler bound to this object runs all delayed work: data rate repolls, the wake-up
 * chain and the server check after a device change. State shared across calls covers the sleep
 * flag and retry count, the current manual IP check tasks, and the log cleaner timer.
 */
package com.selnobex.seagatemedia.business;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.autoupload.service.UploadServiceConnection;
import com.selnobex.goflexsatellite.R;
import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsErrorCode;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.connectivity.ConnectionEvent;
import com.selnobex.seagatemedia.business.connectivity.FailureReason;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.firmware.FirmwareFamily;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.service.FileBrowserClient;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.data.AppConstants;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.AgentsHeadRequest;
import com.selnobex.seagatemedia.data.request2.BounceMeRequest;
import com.selnobex.seagatemedia.data.request2.ChangePasswordRequest;
import com.selnobex.seagatemedia.data.request2.ChangeSsidRequest;
import com.selnobex.seagatemedia.data.request2.ConnectedClientsTask;
import com.selnobex.seagatemedia.data.request2.DataRatesTask;
import com.selnobex.seagatemedia.data.request2.EnableSleepTask;
import com.selnobex.seagatemedia.data.request2.FileUploadTask;
import com.selnobex.seagatemedia.data.api.requests.ManualIpCheckTask;
import com.selnobex.seagatemedia.data.request2.MusicPlaylistsTask;
import com.selnobex.seagatemedia.data.request2.PhotoPlaylistsTask;
import com.selnobex.seagatemedia.data.request2.RebootRequest;
import com.selnobex.seagatemedia.data.request2.RebuildDatabaseRequest;
import com.selnobex.seagatemedia.data.request2.RestoreFactoryRequest;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest;
import com.selnobex.seagatemedia.data.request2.SetChannelRequest;
import com.selnobex.seagatemedia.data.request2.SetOwnerNameTask;
import com.selnobex.seagatemedia.data.request2.SetTelemetryRequest;
import com.selnobex.seagatemedia.data.request2.ShutdownRequest;
import com.selnobex.seagatemedia.data.request2.WifiChannelsTask;
import com.selnobex.seagatemedia.data.response.ChannelResponse;
import com.selnobex.seagatemedia.data.response.SmsClientResponse;
import com.selnobex.seagatemedia.data.response.DataRatesResponse;
import com.selnobex.seagatemedia.data.response.EmptyBodyResponse;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse;
import com.selnobex.seagatemedia.data.response.WifiSsidResponse;
import com.selnobex.seagatemedia.data.beans.Browser;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.beans.json.SmsClient;
import com.selnobex.seagatemedia.data.beans.json.SmsTrafficInfo;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.beans.ConnectedClient;
import com.selnobex.seagatemedia.ui.beans.TrafficInfo;
import com.selnobex.seagatemedia.ui.dialogs.LoadingDialog;
import com.selnobex.seagatemedia.ui.views.notifications.WifiChannelList;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.LoginStatus;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.uicommon.display.ToggleState;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.Displayable;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.SettingsPreferences;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class BusinessLogicMisc implements Handler.Callback {

    /**
     * Log tag passed to logWithTag by the file browser availability check; used as it stands.
     */
    private final static String TAG = "f";

    /**
     * Owner of the app state, UI controller, notification center, state machines and helpers that
     * results in this class are written to; set once in the constructor.
     */
    private BusinessManager businessManager;

    /**
     * Dispatcher for numbered events carrying a Bundle with a "status" key and sometimes a
     * "message" key; taken from ServiceLocator at construction, so one must be registered before
     * this object is built.
     */
    private EventDispatcher eventSender;

    /**
     * Current periodic log cleanup timer, or null when none runs; read and replaced only while
     * timerLock is held.
     */
    private Timer logCleanTimer;

    /**
     * Number of extra sleep requests allowed after a failed one; with 3, one sequence sends at
     * most four requests before giving up.
     */
    private final int maxSleepRetries = 3;
    /**
     * Set to true only after the device accepted the sleep request; startWakeUp acts only while it
     * is true, and wake-up messages 0 and 1 clear it.
     */
    private boolean sleepModeEnabled = false;
    /**
     * Created with this object as callback, on the Looper of the thread that constructs this
     * object, so delayed repolls and messages 0, 1 and 2 all run on that thread through
     * handleMessage; constructing on a thread without a Looper makes the Handler constructor
     * throw.
     */
    private Handler handler = new Handler(this);

    /**
     * Failures counted in the current sleep attempt sequence; reset to 0 on success and after the
     * last allowed retry.
     */
    private int sleepRetryCount = 0;

    /**
     * Status request of the most recent manual IP check; listeners compare against it to drop
     * results that belong to a superseded check.
     */
    private ServiceStatusRequest ipCheckTask;

    /**
     * Follow-up SSID check of the most recent manual IP check, created only for devices that are
     * not a local NAS, and stopped together with ipCheckTask when a new check starts.
     */
    private ManualIpCheckTask fwCheckTask;

    /**
     * True between stopping the previous check and starting the new one; since checkManualIp
     * resets it right away, stale results are mainly filtered by the ipCheckTask identity test.
     */
    private boolean ipCheckCancelled;

    /**
     * Guards logCleanTimer in both start and stop, on top of the synchronized method monitor.
     */
    private final Object timerLock = new Object();

    /**
     * Keeps the manager reference and fetches the event dispatcher; the Handler field has already
     * been created by this point, on the same thread.
     */
    public BusinessLogicMisc(BusinessManager businessManager) {
        this.businessManager = businessManager;
        this.eventSender = ServiceLocator.get(EventDispatcher.class);
    }

    /**
     * Checks the stored remote credentials with an AgentsHeadRequest and reports the outcome as a
     * LoginStatus on uiStateController, logging an analytics login event through Answers in each
     * case. Only success persists the credentials as valid; a timeout or error leaves the stored
     * flag as it was.
     */
    public void loginToCentral() {
        AgentsHeadRequest agentsHeadRequest = new AgentsHeadRequest();

        agentsHeadRequest.addListener(new ResponseListener2<EmptyBodyResponse>() {

            @Override
            public void onResponseReceived(int actionType, EmptyBodyResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, EmptyBodyResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, EmptyBodyResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, EmptyBodyResponse result) {
                // The UI status and the persisted valid flag are updated first, and only then are
                // the remote access notification refreshed and TAPPIN_LOGIN_STATUS_CHANGED fired.
                businessManager.uiStateController.updateTappinCredentials(LoginStatus.VALID_CREDENTIALS);
                AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
                prefs.setTappinCredentialsValid(true);
                businessManager.notificationCenter.updateSetupRemoteAccess();
                businessManager.connectivityStateMachine.handleEvent(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED);

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Central", "Login")
                        .putSuccess(true));
            }

            public void handleTimeout(int actionType, EmptyBodyResponse result) {
                // A timeout is reported as REQUEST_TIMEOUT without touching the stored credential
                // flag, and the analytics fail cause carries that status name.
                LoginStatus loginStatus = LoginStatus.REQUEST_TIMEOUT;
                businessManager.uiStateController.updateTappinCredentials(loginStatus);

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Central", "Login")
                        .putCustomAttribute("Fail Cause", "Timeout " + loginStatus)
                        .putSuccess(false));
            }

            public void handleError(int actionType, EmptyBodyResponse response) {

                ErrorCode2 errorCode = response.getErrorCode();
                LoginStatus loginStatus;
                // Only an error code equal to UNAUTHORIZED counts as wrong credentials; a null
                // code or any other code becomes OTHER_ERROR.
                if (errorCode != null && errorCode.getCode() == ErrorCode2.UNAUTHORIZED.getCode()) {
                    loginStatus = LoginStatus.INVALID_CREDENTIALS;
                } else {
                    loginStatus = LoginStatus.OTHER_ERROR;
                }

                businessManager.uiStateController.updateTappinCredentials(loginStatus);

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Central", "Login")
                        .putCustomAttribute("Fail Cause", "Error " + loginStatus)
                        .putSuccess(false));
            }
        });
        agentsHeadRequest.executeTaskAsync();
    }

    /**
     * Logs in to the WAN discovery service with the given credentials inside safeRun of a started
     * ResponsibleRoofThread; the result goes to onLoginSucceeded or handleLoginError from within
     * that same safeRun.
     */
    public void loginWanDevice(final String username, final String password) {
        new ResponsibleRoofThread() {
            @Override
            public void safeRun() {
                WanJniDiscovery wanJniDiscovery = WanJniDiscovery.getInstance();
                // Discovery is started before the login on every call, and the instance from
                // getInstance is shared between calls.
                wanJniDiscovery.start();
                UserCredentialsErrorCode result = wanJniDiscovery.login(username, password);
                switch (result) {
                    case UCEC_NO_ERROR:
                        // The device list is copied into a new ArrayList before caching, so the
                        // cache keeps its own list object rather than the one getDeviceList
                        // returned.
                        List<Device2> devices = new ArrayList<>();
                        devices.addAll(wanJniDiscovery.getDeviceList());
                        businessManager.wanSessionManager.setCachedEntries(devices);

                        onLoginSucceeded();
                        break;
                    // Every code other than UCEC_NO_ERROR, including codes not named in
                    // handleLoginError, goes to the error mapping.
                    default:
                        handleLoginError(result);
                        break;

                }
            }
        }.start();
    }

    /**
     * Marks the remote credentials valid in the UI and in preferences, refreshes the remote access
     * notification and fires CUMULUS_LOGIN_STATUS_CHANGED, then moves app state off local access.
     * Called from loginWanDevice's safeRun after the device list has been cached.
     */
    private void onLoginSucceeded() {
        businessManager.uiStateController.updateCumulusCredentials(LoginStatus.VALID_CREDENTIALS);
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        prefs.setCumulusCredentialsValid(true);
        businessManager.notificationCenter.updateSetupRemoteAccess();
        businessManager.connectivityStateMachine.handleEvent(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED);

        // Cleared after the login event, so the source refresh that follows starts with local
        // access off and the file browser marked unavailable.
        businessManager.appState.setFileBrowserAvailable(false);
        businessManager.appState.setLocalAccess(false);
        businessManager.sourceHelper.refresh();

        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Login")
                .putCustomAttribute("Seagate Personal Cloud", "Login")
                .putSuccess(true));
    }

    /**
     * Maps a failed login code to a LoginStatus: the four credential problems give
     * INVALID_CREDENTIALS, an unconfirmed user gives ACCOUNT_NOT_CONFIRMED, and any other code
     * gives OTHER_ERROR. Each branch logs a failed analytics event whose fail cause is the enum
     * name passed through formatErrorName; the stored credential flag is never changed here.
     */
    private void handleLoginError(UserCredentialsErrorCode result) {
        switch (result) {
            case UCEC_INVALID_EMAIL:
            case UCEC_USER_DOESNT_EXIST:
            case UCEC_USER_PASSWORD_DONT_MATCH:
            case UCEC_CREDENTIAL_NOT_VALID:
                businessManager.uiStateController.updateCumulusCredentials(LoginStatus.INVALID_CREDENTIALS);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Personal Cloud", "Login")
                        .putCustomAttribute("Fail Cause", "Error " + MediaUtils2.formatErrorName(result.toString()))
                        .putSuccess(false));
                break;
            case UCEC_USER_NOT_CONFIRMED:

                businessManager.uiStateController.updateCumulusCredentials(LoginStatus.ACCOUNT_NOT_CONFIRMED);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Personal Cloud", "Login")
                        .putCustomAttribute("Fail Cause", "Error " + MediaUtils2.formatErrorName(result.toString()))
                        .putSuccess(false));
                break;
            default:
                businessManager.uiStateController.updateCumulusCredentials(LoginStatus.OTHER_ERROR);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putCustomAttribute("Seagate Personal Cloud", "Login")
                        .putCustomAttribute("Fail Cause", "Error " + MediaUtils2.formatErrorName(result.toString()))
                        .putSuccess(false));
                break;
        }
    }

    /**
     * Requests traffic statistics and stores them as TrafficInfo objects in appState. A READY
     * state triggers a fresh request 2000 ms later, repeated with no limit until some other state,
     * a timeout or an error comes back.
     */
    public void getDataRates() {
        DataRatesTask dataRatesTask = new DataRatesTask();
        dataRatesTask.addListener(new ResponseListener2<DataRatesResponse>() {

            @Override
            public void onResponseReceived(int actionType, DataRatesResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, DataRatesResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, DataRatesResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, DataRatesResponse result) {
                AppLogger.getInstance().log(Level.WARNING,
                        "BusinessLogicMisc.launchGetDataRatesRequest: success.");

                switch (result.getState()) {
                    // No UI update on READY; the next poll runs on the handler thread and builds a
                    // new DataRatesTask through this same method.
                    case READY:
                        // We need to send the request again
                        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    getDataRates();
                                }
                            }, 2000);
                        break;
                    // Each SmsTrafficInfo is wrapped one to one, and the new list replaces the
                    // stored one before the UI is asked to refresh.
                    case RESPONSE:
                        List<SmsTrafficInfo> infos = result.getTrafficInfos();
                        List<TrafficInfo> trafficInfos = new ArrayList<TrafficInfo>();
                        for (SmsTrafficInfo smsTrafficInfo : infos) {
                            trafficInfos.add(new TrafficInfo(smsTrafficInfo));
                        }
                        businessManager.appState.setTrafficInfos(trafficInfos);
                        businessManager.uiStateController.updateTrafficInfo();
                        break;
                    // ERROR and any other state refresh the UI without replacing the stored list,
                    // so appState keeps the traffic infos from the last RESPONSE.
                    case ERROR:
                        businessManager.uiStateController.updateTrafficInfo();
                        break;
                    default:
                        businessManager.uiStateController.updateTrafficInfo();
                        break;
                }
            }

            // Timeouts and errors end the polling loop, since nothing is rescheduled, and the UI
            // refresh sees the unchanged stored list.
            public void handleTimeout(int actionType, DataRatesResponse result) {
                AppLogger.getInstance().log(Level.WARNING,
                        "BusinessLogicMisc.launchGetDataRatesRequest: timeout.");
                businessManager.uiStateController.updateTrafficInfo();
            }

            public void handleError(int actionType, DataRatesResponse result) {
                AppLogger.getInstance().log(Level.WARNING,
                        "BusinessLogicMisc.launchGetDataRatesRequest: error.");
                businessManager.uiStateController.updateTrafficInfo();
            }

        });
        dataRatesTask.executeTaskAsync();
    }

    /**
     * Fetches the connected clients, wraps each SmsClient in a ConnectedClient and replaces the
     * list in appState; timeout and error only ask the UI to refresh, leaving the stored list as
     * it was.
     */
    public void getConnectedClients() {
        ConnectedClientsTask clientsTask = new ConnectedClientsTask();

        clientsTask.addListener(new ResponseListener2<SmsClientResponse>() {

            @Override
            public void onResponseReceived(int actionType, SmsClientResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, SmsClientResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, SmsClientResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, SmsClientResponse result) {
                AppLogger.getInstance().log(Level.INFO, "BusinessLogicMisc.launchConnectedClientsRequest: success.");
                List<ConnectedClient> clients = new ArrayList<>();
                // An empty client list from the device still replaces the stored list, so the
                // stored list becomes empty too.
                for (SmsClient client : result.getClients()) {
                    clients.add(new ConnectedClient(client));
                }
                businessManager.appState.setConnectedClients(clients);
                businessManager.uiStateController.updateConnectedClients();
            }

            public void handleTimeout(int actionType, SmsClientResponse result) {
                AppLogger.getInstance().log(Level.INFO, "BusinessLogicMisc.launchConnectedClientsRequest: timeout.");
                businessManager.uiStateController.updateConnectedClients();
            }

            public void handleError(int actionType, SmsClientResponse result) {
                AppLogger.getInstance().log(Level.INFO, "BusinessLogicMisc.launchConnectedClientsRequest: error.");
                businessManager.uiStateController.updateConnectedClients();
            }
        });
        clientsTask.executeTaskAsync();
    }

    /**
     * Sends a SetTelemetryRequest with the given flag; only success changes appState's telemetry
     * state, to ON for true and OFF for false. All three outcomes call updateTelemetry, so a
     * failure refreshes the notification with the state unchanged.
     */
    public void setPlaylistEditable(final boolean isEditable) {
        SetTelemetryRequest setTelemetryRequest = new SetTelemetryRequest(isEditable);
        setTelemetryRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                businessManager.appState.setTelemetryState(isEditable ? ToggleState.ON : ToggleState.OFF);
                businessManager.notificationCenter.updateTelemetry();
            }

            public void handleTimeout(int actionType, ApiResponse result) {
                businessManager.notificationCenter.updateTelemetry();
            }

            public void handleError(int actionType, ApiResponse result) {
                businessManager.notificationCenter.updateTelemetry();
            }
        });
        setTelemetryRequest.executeTaskAsync();
    }

    /**
     * Asks the device for its Wi-Fi channel data and passes the configured and the current channel
     * to the listener; a null listener is allowed and only skips the callbacks. On timeout or
     * error, event 116 is dispatched before onChannelError is called.
     */
    public void getWifiChannels(final WifiChannelList.ChannelStateListener listener) {

        WifiChannelsTask wifiChannelsTask = new WifiChannelsTask();
        wifiChannelsTask.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                if (listener != null) {
                    // The response delivered for a WifiChannelsTask must be a ChannelResponse; any
                    // other ApiResponse subtype makes this cast throw ClassCastException.
                    ChannelResponse channelResponse = (ChannelResponse)result;
                    listener.onChannelReceived(channelResponse.getConfiguredChannel(),
                                               channelResponse.getChannel());
                }
            }

            public void handleTimeout(int actionType, ApiResponse result) {

                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(116, properties);

                if (listener != null) {
                    listener.onChannelError();
                }
            }

            public void handleError(int actionType, ApiResponse result) {

                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(116, properties);

                if (listener != null) {
                    listener.onChannelError();
                }
            }
        });
        wifiChannelsTask.executeTaskAsync();
    }
    
    /**
     * Sends the given string in a SetChannelRequest and reports the outcome only through event
     * 115, with status "successful" on success and "failed" on timeout or error; no app state
     * changes here.
     */
    public void setHostname(String hostname) {
        SetChannelRequest setChannelRequest = new SetChannelRequest(hostname);
        setChannelRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(115, properties);
            }

            public void handleTimeout(int actionType, ApiResponse result) {
                
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(115, properties);
            }

            public void handleError(int actionType, ApiResponse result) {
            
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(115, properties);
            }
        });
        setChannelRequest.executeTaskAsync();
    }

    /**
     * Sends a reboot command and reports it as event 100. Success also schedules the server check;
     * an error reports "failed"; a timeout is ignored, so it sends no event and schedules no
     * check.
     */
    public void reboot() {
        RebootRequest rebootRequest = new RebootRequest();

        rebootRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(100, properties);
                // Queues message 2 to run 10 s later on the handler thread, where handleMessage
                // may raise SERVER_SWITCH_OCCURRED.
                scheduleServerCheck();
            }

            public void handleTimeout(int actionType, ApiResponse result) {
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(100, properties);
            }
        });

        rebootRequest.executeTaskAsync();
    }

    /**
     * Same flow as reboot with event 101: success dispatches "successful" and schedules the server
     * check, an error dispatches "failed", and a timeout produces nothing.
     */
    public void shutdown() {
        ShutdownRequest shutdownRequest = new ShutdownRequest();
        shutdownRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(101, properties);
                scheduleServerCheck();
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(101, properties);
            }

            public void handleTimeout(int actionType, ApiResponse result) {
            }
        });
        shutdownRequest.executeTaskAsync();
    }

    /**
     * Starts a database rebuild unless a scan is known to be running. A scanner status with
     * progress below 100 blocks the request and sends event 107 with status "progress"; for
     * example progress 40 blocks, while progress 100 or a null status lets the
     * RebuildDatabaseRequest go out.
     */
    public void rebuildDatabase() {

        ScannerStatusDetails scannerStatus = businessManager.appState.getScannerStatus();

        if (scannerStatus != null && scannerStatus.getProgress() < 100) {

            Bundle properties = new Bundle();
            properties.putString("status", "progress");
            eventSender.dispatchWithData(107, properties);
        } else {

            RebuildDatabaseRequest rebuildDatabaseRequest = new RebuildDatabaseRequest();
            rebuildDatabaseRequest.addListener(new ResponseListener2<ApiResponse>() {

                @Override
                public void onResponseReceived(int actionType, ApiResponse result) {
                    handleSuccess(actionType, result);
                }

                @Override
                public void timeout(int actionType, ApiResponse result) {
                    handleTimeout(actionType, result);
                }

                @Override
                public void error(int actionType, ApiResponse result) {
                    handleError(actionType, result);
                }

                public void handleSuccess(int actionType, ApiResponse result) {
                    Bundle properties = new Bundle();
                    properties.putString("status", "successful");
                    eventSender.dispatchWithData(107, properties);

                    // 3000 ms after success the task scheduler is reloaded on the handler thread;
                    // the delay is fixed and is not tied to the rebuild's progress.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            businessManager.taskScheduler.reload();
                        }
                    }, 3000);
                }

                // A timeout is handled exactly as an error, so every outcome other than success
                // ends in a "failed" event 107.
                public void handleTimeout(int actionType, ApiResponse result) {
                    handleError(actionType, result);
                }

                public void handleError(int actionType, ApiResponse result) {
                    Bundle properties = new Bundle();
                    properties.putString("status", "failed");
                    eventSender.dispatchWithData(107, properties);
                }
            });
            rebuildDatabaseRequest.executeTaskAsync();
        }
    }

    /**
     * Sends a factory restore command; success dispatches event 102 with "successful" and
     * schedules the server check, an error dispatches "failed", and a timeout does nothing.
     */
    public void restoreFactorySettings() {
        RestoreFactoryRequest restoreFactoryRequest = new RestoreFactoryRequest();
        restoreFactoryRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(102, properties);

                scheduleServerCheck();
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(102, properties);
            }

            public void handleTimeout(int actionType, ApiResponse result) {
            }
        });
        restoreFactoryRequest.executeTaskAsync();
    }

    /**
     * Sends the new owner name; success dispatches event 104 and schedules the server check.
     * Unlike the power commands, both timeout and error report "failed" and add the API error's
     * message.
     */
    public void setOwnerName(String name) {
        SetOwnerNameTask ownerNameTask = new SetOwnerNameTask(name);
        ownerNameTask.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(104, properties);
                scheduleServerCheck();
            }

            public void handleTimeout(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                // Needs result and its getApiError() to be non-null on timeout; a null at either
                // step throws NullPointerException before any event is sent.
                properties.putString("message", result.getApiError().getMessage());
                eventSender.dispatchWithData(104, properties);
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                properties.putString("message", result.getApiError().getMessage());
                eventSender.dispatchWithData(104, properties);
            }
        });
        ownerNameTask.executeTaskAsync();
    }

    /**
     * Sends a ChangePasswordRequest with the password and security type. The event number follows
     * SettingsPreferences.isWpaEnabled(): 106 when true, 105 otherwise. Success also schedules the
     * server check, an error adds the API error message, and a timeout sends nothing.
     */
    public void setSharedFolderAccess(String password, ChangePasswordRequest.SecurityType securityType) {
        ChangePasswordRequest passwordRequest = new ChangePasswordRequest(password, securityType);
        passwordRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");

                // The WPA setting is read when the response arrives, not when the request was
                // built, so a change in between selects the other event number.
                if (SettingsPreferences.isWpaEnabled()) {
                    eventSender.dispatchWithData(106, properties);
                } else {
                    eventSender.dispatchWithData(105, properties);
                }

                scheduleServerCheck();
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                properties.putString("message", result.getApiError().getMessage());

                if (SettingsPreferences.isWpaEnabled()) {
                    eventSender.dispatchWithData(106, properties);
                } else {
                    eventSender.dispatchWithData(105, properties);
                }
            }

            public void handleTimeout(int actionType, ApiResponse result) {
            }
        });
        passwordRequest.executeTaskAsync();
    }

    /**
     * Sends the given name in a ChangeSsidRequest; success dispatches event 103 and schedules the
     * server check, an error dispatches "failed", and a timeout does nothing.
     */
    public void renameFolder(String name) {
        ChangeSsidRequest ssidRequest = new ChangeSsidRequest(name);
        ssidRequest.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleSuccess(actionType, result);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleTimeout(actionType, result);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleError(actionType, result);
            }

            public void handleSuccess(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "successful");
                eventSender.dispatchWithData(103, properties);

                scheduleServerCheck();
            }

            public void handleError(int actionType, ApiResponse result) {
                Bundle properties = new Bundle();
                properties.putString("status", "failed");
                eventSender.dispatchWithData(103, properties);
            }

            public void handleTimeout(int actionType, ApiResponse result) {
            }
        });
        ssidRequest.executeTaskAsync();
    }

    /**
     * Each call queues its own delayed message 2, so several quick successes lead to several
     * server checks.
     */
    private void scheduleServerCheck() {
        handler.sendEmptyMessageDelayed(2, 10000);
    }

    /**
     * Read by startWakeUp to decide whether a wake-up chain is due.
     */
    public boolean isSleepModeEnabled() {
        return sleepModeEnabled;
    }

    public void setSleepModeEnabled(boolean sleepModeEnabled) {
        this.sleepModeEnabled = sleepModeEnabled;
    }

    // 0: turn the last wifi back on, 1: ping the server after waking up, 2: check for a server switch
    @Override
    public boolean handleMessage(Message msg) {
        // Cases 0 and 1 both clear the sleep flag, so the flag ends false whichever of them runs.
        switch (msg.what) {
            case 0:
                setSleepModeEnabled(false);
                WifiUtil.turnOnLastWifi();
                // Message 1 follows 2000 ms after the last Wi-Fi is turned back on, so the ping
                // only starts after that delay.
                handler.sendEmptyMessageDelayed(1, 2000);
                break;
            case 1:
                setSleepModeEnabled(false);
                try {
                    // If start throws PingException, it is logged and handled like an unanswered
                    // ping, so the transfer and playback events are still sent for this wake-up.
                    PingManager.start(new PingManager.PingCallback() {
                        @Override
                        public void onPingResult(final boolean success, final FailureReason reason) {
                            // Ping success fires a BounceMeRequest whose outcomes are only logged,
                            // and signals AP_STABILIZED right away without waiting for that
                            // request to finish.
                            if (success) {
                                AppLogger.getInstance().log(Level.WARNING,
                                        "Server has finally responded on ping after sleep");
                                final BounceMeRequest bounceMeRequest = new BounceMeRequest();
                                bounceMeRequest.addListener(new ResponseListener2<ApiResponse>() {
                                    @Override
                                    public void onResponseReceived(final int reqId, final ApiResponse response) {
                                        handleSuccess(reqId, response);
                                    }

                                    @Override
                                    public void timeout(final int reqId, final ApiResponse response) {
                                        handleTimeout(reqId, response);
                                    }

                                    @Override
                                    public void error(final int reqId, final ApiResponse response) {
                                        handleError(reqId, response);
                                    }

                                    public void handleSuccess(final int reqId, final ApiResponse response) {
                                        AppLogger.getInstance().log(Level.WARNING,
                                                "Download and play wake up with bounce me request completed");
                                    }

                                    public void handleTimeout(final int reqId, final ApiResponse response) {
                                        AppLogger.getInstance().log(Level.WARNING,
                                                "Download and play wake up with bounce me request failed with timeout");
                                    }

                                    public void handleError(final int reqId, final ApiResponse response) {
                                        AppLogger.getInstance().log(Level.WARNING,
                                                "Download and play wake up with bounce me request failed with error");
                                    }
                                });
                                bounceMeRequest.executeTaskAsync();

                                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                                businessManager.connectivityStateMachine.handleEvent(ConnectivityEvent.AP_STABILIZED);
                            } else {
                                // Ping failure shows the connection-lost wait event on the current
                                // screen if there is one, then sends STOP_WAITING_FOR_MIRACLES and
                                // RESCAN_NETWORK, the same two events the catch block sends.
                                AppLogger.getInstance().log(Level.SEVERE,
                                        "Server has NOT responded on ping in the last 90 seconds to wake up from sleep");
                                BaseActivity screen = BaseActivity.getCurrentScreen();
                                if (screen != null) {
                                    screen.dispatchUiEvent(BusEvents.UiEvent.UI_SERVER_CONNECTION_LOST_WAIT, null);
                                }

                                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                                businessManager.connectionStateMachine.handleEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                                businessManager.connectivityStateMachine.handleEvent(ConnectivityEvent.RESCAN_NETWORK);
                            }
                        }
                    });
                } catch (PingManager.PingException exc) {
                    AppLogger.getInstance().logWithError(Level.SEVERE, "Ping after sleep could not be started", exc);
                    businessManager.connectionStateMachine.handleEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                    businessManager.connectivityStateMachine.handleEvent(ConnectivityEvent.RESCAN_NETWORK);
                }
                break;
            case 2:

                // The switch event is raised only when the network state manager is active and the
                // source helper is connected; otherwise this delayed check does nothing.
                if (businessManager.networkStateManager.isActive()) {
                    if (businessManager.sourceHelper.isConnected()) {
                        businessManager.connectionStateMachine.handleEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);
                    }
                }

                break;
        }

        // Returning false lets the Handler's own handleMessage run as well; a plain Handler
        // created with a callback does nothing there.
        return false;
    }

    /**
     * Begins the wake-up chain only after sleep was entered: message 0 is sent at once, turns the
     * last Wi-Fi on and queues message 1, which pings and then reports the connection state. With
     * the sleep flag false the call does nothing.
     */
    public void startWakeUp() {
        if (isSleepModeEnabled()) {
            AppLogger.getInstance().log(Level.WARNING, "Starting wake up sequence");
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    /**
     * Puts the device to sleep only when all of these hold: no transfer operation is tracked, no
     * scan is running, the execution mode is SINGLE, exactly one device is counted, and the
     * firmware is at least the second satellite generation. Each retry calls this method again, so
     * the conditions are checked anew before every request.
     */
    public void enableSleepMode() {
        final boolean isSatelliteSecondGenVersion = FirmwareManager
                .isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW);

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        ExecutionMode opMode = businessManager.appState.getExecutionMode();
        int devicesNumber = businessManager.appState.getDeviceCount();
        // A transfer counts as in progress when the progress tracker holds any operation id.
        boolean isTransferInProgress = !businessManager.transferManager.getProgressTracker().getOperationIds().isEmpty();
        boolean isScanInProgress = businessManager.sourceHelper.isScanInProgress();

        if (!isTransferInProgress && !isScanInProgress && opMode != null &&
                opMode == ExecutionMode.SINGLE && devicesNumber == 1 && isSatelliteSecondGenVersion) {
            AppLogger.getInstance().log(Level.WARNING, "Starting sleep mode");
            EnableSleepTask enableSleepTask = new EnableSleepTask();
            enableSleepTask.addListener(new ResponseListener2<ApiResponse>() {
                @Override
                public void onResponseReceived(final int reqId, final ApiResponse response) {
                    handleSuccess(reqId, response);
                }

                @Override
                public void timeout(final int reqId, final ApiResponse response) {
                    handleTimeout(reqId, response);
                }

                @Override
                public void error(final int reqId, final ApiResponse response) {
                    handleError(reqId, response);
                }

                public void handleSuccess(final int reqId, final ApiResponse response) {
                    // Success resets the retry count, marks sleep on, sets the network status to
                    // AP_UNSTABLE and tells the connection machine before the current Wi-Fi is
                    // switched off.
                    sleepRetryCount = 0;
                    setSleepModeEnabled(true);
                    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                    businessManager.uiStateController.setNetworkStatus(NetworkStatus.AP_UNSTABLE);
                    businessManager.connectionStateMachine.handleEvent(ConnectionEvent.JOIN_OR_DISCONNECT_OCCURRED);
                    WifiUtil.turnOffCurrentWifi();
                }

                public void handleError(final int reqId, final ApiResponse response) {
                    // Trace with maxSleepRetries 3: failures seen at counts 0, 1 and 2 each send
                    // again, and the fourth failure sees 3, resets to 0 and only logs. A retry
                    // whose conditions no longer hold sends nothing and leaves the count as
                    // incremented.
                    if (sleepRetryCount < maxSleepRetries) {
                        enableSleepMode();
                        sleepRetryCount++;
                    } else {
                        sleepRetryCount = 0;
                        AppLogger.getInstance().log(Level.WARNING,
                                "Download and play Sleep API is not responsive");
                    }
                }

                // Timeouts share the counter with errors, so any mix of the two still stops after
                // four requests.
                public void handleTimeout(final int reqId, final ApiResponse response) {
                    if (sleepRetryCount < maxSleepRetries) {
                        enableSleepMode();
                        sleepRetryCount++;
                    } else {
                        sleepRetryCount = 0;
                        AppLogger.getInstance().log(Level.WARNING,
                                "Download and play Sleep API is not responsive");
                    }
                }
            });
            enableSleepTask.executeTaskAsync();
        } else  {
            AppLogger.getInstance().log(Level.WARNING, "Info: D&P sleep mode can't be enabled, "
                + "ApMode is: " + opMode + ", Supports d&P sleep mode : " + isSatelliteSecondGenVersion);
        }
    }

    /**
     * Lists the activities that resolve a view intent for an http URI with MATCH_DEFAULT_ONLY,
     * turning each into a Browser with its component, icon and label. Returns an empty list when
     * nothing matches; if any step throws, the error is logged and the browsers added before it
     * are still returned.
     */
    public List<Browser> getInstalledBrowsers() {
        List<Browser> detectedBrowsers = new ArrayList<Browser>();

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
            PackageManager pm = businessManager.getContext().getPackageManager();

            List<ResolveInfo> availableBrowserActivities = pm
                    .queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (availableBrowserActivities != null && availableBrowserActivities.size() > 0) {
                for (ResolveInfo browser : availableBrowserActivities) {
                    Browser b = new Browser();

                    // Built from the package and the activity class name, so a caller can start
                    // exactly this activity.
                    ComponentName componentName = new ComponentName(
                            browser.activityInfo.packageName, browser.activityInfo.name);

                    b.setComponent(componentName);
                    b.setDrawable(browser.loadIcon(pm));
                    b.setName(browser.loadLabel(pm).toString());

                    detectedBrowsers.add(b);
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logWithError(Level.SEVERE, "Exception on finding browsers", ex);
        }

        return detectedBrowsers;
    }

    /**
     * Sends a playlist edit request for the category string in args, with the mode taken from
     * newEditValue, and shows the outcome as a toast on the current screen. Only a Track node
     * selects the music playlist request and only an Album node the photo playlist request.
     */
    public void showPlaylistEditResult(ContentArguments.StringArgument args, final boolean newEditValue) {
        final String category = args.stringArgument;
        final Displayable folderNode = args.folderNode;

        ContentListType nodeContentListType = null;
        if (folderNode instanceof Track) {
            nodeContentListType = ContentListType.MUSIC_PLAYLISTS;
        } else if (folderNode instanceof Album) {
            nodeContentListType = ContentListType.PHOTO_PLAYLISTS;
        }

        final ContentListType finalListType = nodeContentListType;
        // True maps to AppConstants.mode and false to AppConstants.counter; the same value later
        // picks the activated or deactivated message.
        final int finalEditMode = newEditValue ? AppConstants.mode : AppConstants.counter;
        ApiRequest<ApiResponse> editTask = null;
        switch (nodeContentListType) {
            case MUSIC_PLAYLISTS:
                editTask = new MusicPlaylistsTask(finalEditMode, category);
                break;
            case PHOTO_PLAYLISTS:
                editTask = new PhotoPlaylistsTask(finalEditMode, category);
                break;
        }

        if (editTask != null) {
            editTask.addListener(new ResponseListener2<ApiResponse>() {
                public void handleSuccess(final int actionType, final ApiResponse result) {
                    // The toast, dialog hide and content refresh are posted with runOnUiThread;
                    // with no current screen nothing is shown or refreshed.
                    final Activity currentScreen = BaseActivity.getCurrentScreen();
                    if (currentScreen != null) {
                        currentScreen.runOnUiThread(new Runnable() {
                            public void run() {
                                if (finalEditMode == AppConstants.mode) {
                                    // The message resource is a format string filled with
                                    // folderNode's label through String.format; photo playlists
                                    // use the slideshow strings.
                                    String message = ContentListType.MUSIC_PLAYLISTS == finalListType ? currentScreen
                                            .getString(R.string.playlist_others_can_edit_activated)
                                            : currentScreen.getString(R.string.slideshow_others_can_edit_activated);

                                    Toast.makeText(currentScreen.getApplicationContext(),
                                            String.format(message, folderNode.getLabel()), Toast.LENGTH_LONG).show();
                                } else {
                                    String message = ContentListType.MUSIC_PLAYLISTS == finalListType ? currentScreen
                                            .getString(R.string.playlist_others_can_edit_deactivated)
                                            : currentScreen.getString(R.string.slideshow_others_can_edit_deactivated);
                                    Toast.makeText(currentScreen.getApplicationContext(),
                                            String.format(message, folderNode.getLabel()), Toast.LENGTH_LONG).show();
                                }
                                businessManager.uiStateController.hideStopLoadingDialog();
                                businessManager.uiStateController.refreshContent();
                            }
                        });
                    }
                }

                public void handleTimeout(final int actionType, final ApiResponse arg) {
                    // On timeout and error the loading dialog is hidden before and apart from the
                    // current-screen check; only the failure toast needs a screen.
                    businessManager.uiStateController.hideStopLoadingDialog();

                    final Activity currentScreen = BaseActivity.getCurrentScreen();
                    if (currentScreen != null) {
                        currentScreen.runOnUiThread(new Runnable() {
                            public void run() {
                                String message = ContentListType.MUSIC_PLAYLISTS == finalListType ? currentScreen
                                        .getString(R.string.playlist_others_can_edit_failed)
                                        : currentScreen.getString(R.string.slideshow_others_can_edit_failed);
                                Toast.makeText(currentScreen.getApplicationContext(),
                                        String.format(message, folderNode.getLabel()), Toast.LENGTH_LONG).show();
                           }
                        });
                    }
                }

                public void handleError(final int actionType, final ApiResponse arg) {
                    businessManager.uiStateController.hideStopLoadingDialog();

                    final Activity currentScreen = BaseActivity.getCurrentScreen();
                    if (currentScreen != null) {
                        currentScreen.runOnUiThread(new Runnable() {
                            public void run() {
                                String message = ContentListType.MUSIC_PLAYLISTS == finalListType ? currentScreen
                                        .getString(R.string.playlist_others_can_edit_failed)
                                        : currentScreen.getString(R.string.slideshow_others_can_edit_failed);
                                Toast.makeText(currentScreen.getApplicationContext(),
                                        String.format(message, folderNode.getLabel()), Toast.LENGTH_LONG).show();
                           }
                        });
                    }
                }

                @Override
                public void onResponseReceived(int requestType, ApiResponse result) {
                    handleSuccess(requestType, result);
                }

                @Override
                public void timeout(int requestType, ApiResponse result) {
                    handleTimeout(requestType, result);
                }

                @Override
                public void error(int requestType, ApiResponse result) {
                    handleError(requestType, result);
                }
            });
            editTask.executeTaskAsync();
        }
    }

    /**
     * Returns the preferences held by the UploadServiceConnection registered in ServiceLocator.
     */
    public AutoUploadSettings getAutoUploadSettings() {
        UploadServiceConnection serviceConnection = ServiceLocator.get(UploadServiceConnection.class);
        return serviceConnection.getPreferences();
    }

    /**
     * Uploads a local firmware file to the active device, but only when a latest firmware version
     * is stored, storage permission is granted and FirmwareManager.getFirmwarePath() equals the
     * given file name; if any check fails, the call returns silently. Success marks the update
     * ready, clears the update-available flag and records the upload in appState; timeout and
     * error change nothing.
     */
    public void uploadFirmware(final String fileName) {
        if (ServiceLocator.get(AppPreferences.class).loadLatestFirmwareVersion() != null) {

            if (PermissionManager.isStorageGranted()) {
                // The file is read from the FOLDER_OTHER folder under the storage directory, e.g.
                // name x.bin gives storageDir/otherFolder/x.bin, while the check below compares
                // the bare name.
                String fwPath = MediaUtils2.getStorageDir() + "/" + StorageFolder.FOLDER_OTHER.getFolderName() + "/"
                        + fileName;

                if (FirmwareManager.getFirmwarePath().equals(fileName)) {

                    AppLogger.getInstance().log(Level.INFO, "fw upload started ");

                    // The upload target is the active device's URL plus a trailing slash, so
                    // getActiveDevice() must be non-null when this runs.
                    final String serverAddress = businessManager.appState.getActiveDevice().getUrl() + "/";

                    FileUploadTask task = new FileUploadTask(fwPath, serverAddress);

                    task.addListener(new ResponseListener2<ApiResponse>() {
                        @Override
                        public void onResponseReceived(int actionType, ApiResponse result) {
                            businessManager.notificationCenter.updateFirmwareUpdateReady(true);
                            businessManager.notificationCenter.updateFirmwareUpdateAvailable(false);
                            businessManager.appState.setFirmwareUploaded(true);
                        }

                        @Override
                        public void timeout(int actionType, ApiResponse result) {

                        }

                        @Override
                        public void error(int actionType, ApiResponse result) {

                        }
                    });

                    task.executeTaskAsync();
                }
            }
        }
    }

    /**
     * Deletes the firmware file from the same location uploadFirmware reads; nothing happens
     * without storage permission or when the file is absent, and delete's boolean result is
     * discarded.
     */
    public void deleteFirmwareFile(String fileName) {

        if (PermissionManager.isStorageGranted()) {

            String fwPath = MediaUtils2.getStorageDir() + "/" + StorageFolder.FOLDER_OTHER.getFolderName() + "/" + fileName;
            File f = new File(fwPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Checks whether a device answers at a manually entered address and reports either the found
     * device or "failed" through uiStateController.onManualIpChecked. A status request comes
     * first; its revision picks a firmware generation or NAS version, and for devices that are not
     * a local NAS a second ManualIpCheckTask fetches the SSID before reporting. Starting a new
     * check stops the previous status and follow-up tasks.
     */
    public void checkManualIp(String uri, String ip) {

        // fwCheckTask is stopped only inside this branch, that is, only when a previous status
        // task exists.
        if (ipCheckTask != null) {
            ipCheckCancelled = true;
            ipCheckTask.stop();

            if (fwCheckTask != null) {
                fwCheckTask.stop();
            }
        }

        final UPnPDevice listener = new UPnPDevice(ip ,"http://" + uri, false, true);

        // runTask is captured as final so each listener can tell whether it still belongs to the
        // current check.
        ipCheckCancelled = false;
        final ServiceStatusRequest runTask = new ServiceStatusRequest(listener);
        ipCheckTask = runTask;
        ipCheckTask.addListener(new ResponseListener2<ApiResponse>() {

            @Override
            public void onResponseReceived(int actionType, ApiResponse result) {
                handleResult(result, true);
            }

            @Override
            public void timeout(int actionType, ApiResponse result) {
                handleResult(result, false);
            }

            @Override
            public void error(int actionType, ApiResponse result) {
                handleResult(result, false);
            }

            private void handleResult(ApiResponse result, boolean success) {
                // A response that is not an InfoStatusResponse, including a null one on timeout,
                // reports nothing at all, so the caller gets no "failed" callback in that case.
                // Callbacks still arriving from a stopped run are ignored, since ipCheckTask no
                // longer refers to that run's task.
                if (!ipCheckCancelled && ipCheckTask == runTask && result instanceof InfoStatusResponse) {

                    InfoStatusResponse statusResult = (InfoStatusResponse)result;

                    UPnPDevice fwListener = statusResult.getListener();

                    if (success) {
                        FirmwareFamily fw = null;
                        String firmWareFamily = statusResult.getInfo().getRevision();
                        boolean cumulusFirmwareFlag = false;

                        String uid = statusResult.getInfo().getUid();
                        UPnPDevice localListener = null;

                        // A known generation builds the device with its uid only for the CUMULUS
                        // generation; a NAS version builds one with the first flag true; a
                        // revision matching neither leaves localListener null and reports
                        // "failed".
                        if (FirmwareGeneration.isKnownFirmware(firmWareFamily)) {

                            fw = FirmwareGeneration.findGeneration(firmWareFamily);
                            // Equal ordinals mean the very same enum constant, so this is true
                            // only for CUMULUS_GENERATION_FW.
                            cumulusFirmwareFlag = (((FirmwareGeneration) fw).ordinal()
                                    == FirmwareGeneration.CUMULUS_GENERATION_FW.ordinal());
                            if (cumulusFirmwareFlag) {
                                localListener = new UPnPDevice(fwListener.getName(), fwListener.getUrl(), uid, true);
                            } else {
                                localListener = new UPnPDevice(fwListener.getName(), fwListener.getUrl(), false, true);
                            }
                            AppLogger.getInstance().log(Level.WARNING, "Manual IP FwUtil found SW FwVersion: " + fw);
                        } else if (NasFirmware.isNasVersion(firmWareFamily)) {

                            fw = NasFirmware.findVersion(firmWareFamily);
                            localListener = new UPnPDevice(fwListener.getName(), fwListener.getUrl(), true, true);
                            AppLogger.getInstance().log(Level.WARNING, "Manual IP FwUtil found Nas FwVersion: " + fw);
                        }

                        if (localListener != null) {
                            // Devices that are not a local NAS go through the SSID follow-up; a
                            // local NAS is reported at once.
                            if (!localListener.isLocalNas()) {
                                fwCheckTask = new ManualIpCheckTask(localListener);
                                fwCheckTask.addListener(new ResponseListener2<WifiSsidResponse>() {

                                    @Override
                                    public void onResponseReceived(int actionType, WifiSsidResponse result) {
                                        handleFirmwareResult(result, true);
                                    }

                                    @Override
                                    public void timeout(int actionType, WifiSsidResponse result) {
                                        handleFirmwareResult(result, false);
                                    }

                                    @Override
                                    public void error(int actionType, WifiSsidResponse result) {
                                        handleFirmwareResult(result, false);
                                    }

                                    public void handleFirmwareResult(WifiSsidResponse result, boolean success) {
                                        // Same currency test as the status step, so a follow-up
                                        // that finishes after a newer check started is ignored.
                                        if (!ipCheckCancelled && ipCheckTask == runTask) {

                                            if (success) {

                                                String ssid = result.getSsid();
                                                UPnPDevice fwFamilyListener = result.getListener();
                                                // A non-empty SSID becomes the device id; an empty
                                                // or null one keeps whatever id the response's
                                                // device already had.
                                                if (!TextUtils.isEmpty(ssid)) {
                                                    fwFamilyListener.setId(ssid);
                                                }
                                                businessManager.uiStateController.onManualIpChecked(fwFamilyListener, null);
                                            } else {
                                                // A failed follow-up that still carries a response
                                                // reports that response's device with no error text;
                                                // only a null response gives "failed".
                                                if (result != null) {
                                                    businessManager.uiStateController.onManualIpChecked(result.getListener(), null);
                                                } else {
                                                    businessManager.uiStateController.onManualIpChecked(null, "failed");
                                                }
                                            }
                                        }
                                    }
                                });

                                fwCheckTask.executeTaskAsync();

                            } else {
                                businessManager.uiStateController.onManualIpChecked(localListener, null);
                            }
                        } else {
                            businessManager.uiStateController.onManualIpChecked(null, "failed");
                        }
                    } else {
                        businessManager.uiStateController.onManualIpChecked(null, "failed");
                    }

                    // Logged once the status step is handled, even while a follow-up task is still
                    // pending.
                    AppLogger.getInstance().log(Level.INFO, "MANUAL_IP_CHECK ping request completed");
                }
            }
        });

        ipCheckTask.executeTaskAsync();
    }

    /**
     * Restarts the periodic log cleanup: any existing timer is cancelled first, so at most one
     * cleaner timer exists. The task runs at once, with delay 0, and then every 115200000 ms,
     * which is 32 hours.
     */
    public synchronized void startLogCleaner() {

        synchronized (timerLock) {

            try {
                // Calling stopLogCleaner while holding both locks works because the method monitor
                // and timerLock are reentrant for the same thread.
                stopLogCleaner();

                logCleanTimer = new Timer();
                logCleanTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, not on the handler thread.
                        AppLogger.deleteExpiredLogs();
                        AppLogger.getInstance().log(Level.WARNING, "Clean file logs scheduler executed");
                    }
                }, 0, 115200000L);
            } catch (Exception error) {
                // Any failure while scheduling is logged at INFO level and not rethrown to the
                // caller.
                AppLogger.getInstance().logWithError(Level.INFO, "Error on clean file logs scheduler start", error);
            }
        }
    }

    /**
     * Cancels and forgets the current cleanup timer; with no timer it does nothing, so it can be
     * called repeatedly.
     */
    public synchronized void stopLogCleaner() {

        synchronized (timerLock) {

            try {
                if (logCleanTimer != null) {
                    logCleanTimer.cancel();
                    logCleanTimer = null;
                }
            } catch (Exception error) {
                AppLogger.getInstance().logWithError(Level.INFO, "Error on clean file logs scheduler cancel", error);
            }
        }
    }

    /**
     * Refreshes only the file browser availability flag and its notification, with no launch and
     * no dialog.
     */
    public void checkFileBrowser() {
        checkFileBrowserAvailability(false, null, null);
    }

    /**
     * Queries the file browser only when the current server has a non-empty URL (with the http
     * prefix removed) and no scan is in progress, as sleep mode asks. Otherwise it marks the
     * browser unavailable and dismisses the dialog when launching.
     */
    public void checkFileBrowserAvailability(final boolean launchFileBrowser, final Activity activity,
                                             final LoadingDialog loadingDialog) {
        // serverUrl stays null when there is no current server or its URL is empty, which sends
        // the call into the unavailable branch.
        String serverUrl = null;
        final Device2 currentServer = businessManager.appState.getCurrentServer();
        if (currentServer != null && !TextUtils.isEmpty(currentServer.getUrl())) {
            serverUrl = MediaUtils2.stripHttpPrefix(currentServer.getUrl());
        }

        if (!TextUtils.isEmpty(serverUrl) && !businessManager.sourceHelper.isScanInProgress()) {
            FileBrowserClient client = new FileBrowserClient(serverUrl);
            client.checkMobileFriendly(new AsyncResult<Boolean>() {

                @Override
                public void operationCompleted(Boolean result) {
                    onAvailabilityResult(result);
                }

                @Override
                public void operationFailed() {
                    AppLogger.getInstance().logWithTag(TAG, Level.WARNING,
                            "checkForFileBrowserAvailability() operationFailed");
                    businessManager.appState.setFileBrowserAvailable(false);
                    businessManager.notificationCenter.updateFileBrowser();

                    // After a failed query the browser is still launched when requested and the
                    // activity is not finishing, with availability already set to false.
                    if (launchFileBrowser && loadingDialog != null && activity != null && !activity.isFinishing()) {
                        SettingsPreferences.launchFileBrowser(activity, loadingDialog);
                    }
                }

                public void onAvailabilityResult(Boolean result) {
                    // The reported result is stored and the notification refreshed before the
                    // optional launch, so the launch runs with the new availability in place.
                    businessManager.appState.setFileBrowserAvailable(result);
                    businessManager.notificationCenter.updateFileBrowser();

                    if (launchFileBrowser && loadingDialog != null && activity != null && !activity.isFinishing()) {
                        SettingsPreferences.launchFileBrowser(activity, loadingDialog);
                    }
                }
            });
        } else {
            AppLogger.getInstance().logWithTag(TAG, Level.WARNING,
                    "Filebrowser API is NOT available or hostname is empty");
            // Only the dialog has to be present for it to be dismissed here; the activity is not
            // checked.
            if (launchFileBrowser && loadingDialog != null) {
                loadingDialog.dismiss();
            }

            businessManager.appState.setFileBrowserAvailable(false);
            businessManager.notificationCenter.updateFileBrowser();
        }
    }
}
