/*
 * Drives the Wi-Fi features of the connected drive through asynchronous requests: a repeating scan
 * of the networks the drive sees; joining, forgetting and leaving a network; and reading and
 * setting eco mode, miniDLNA and Samba. Each request carries a ResponseListener2 whose response,
 * timeout and error callbacks update AppState and push results to uiStateController. The scan
 * repeats through a Handler: message 1 is posted 5000 ms after a finished scan, and handleMessage
 * turns it back into startWifiScan, until stopWifiScan sets stopped and removes the pending
 * message. Pending flags keep one request of each status kind in flight, and a successful set
 * request is followed by a status fetch.
 */
package com.selnobex.seagatemedia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request.ApiErrorCode;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.BatteryFeature;
import com.selnobex.seagatemedia.data.request.commands.DisconnectWifiRequest;
import com.selnobex.seagatemedia.data.request.commands.ForgetNetworkRequest;
import com.selnobex.seagatemedia.data.request2.JoinNetworkRequest;
import com.selnobex.seagatemedia.data.request2.ScannedNetworksRequest;
import com.selnobex.seagatemedia.data.request2.SetEconoModeRequest;
import com.selnobex.seagatemedia.data.request2.SetMiniDlnaStatusRequest;
import com.selnobex.seagatemedia.data.request2.SetSambaStatusRequest;
import com.selnobex.seagatemedia.data.response.ScannedNetworksResponse;
import com.selnobex.seagatemedia.data.response.ServiceStatusResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class WifiNetworkController implements Handler.Callback {
    /**
     * Records the last Wi-Fi action the drive accepted. It is Join after a successful join,
     * Disconnect after a successful disconnect, and None until either happens; nothing sets it
     * back to None.
     */
    public enum ConnectionState {
        None,
        Join,
        Disconnect
    }

    /**
     * Created in the constructor with this as callback. Handler(Callback) binds to the
     * constructing thread's Looper, so the controller must be built on a thread that has one, and
     * message 1 is handled on that thread.
     */
    private Handler handler;
    private BusinessManager context;
    /**
     * joinWifi reads its fields without a null check, so this must be set before joinWifi runs.
     */
    private ServerInfo selectedDevice;

    /**
     * Each flag guards one request kind. It is true from sending until one of that request's
     * callbacks runs. The flags are volatile, so a write on one thread is seen by reads on other
     * threads.
     */
    private volatile boolean econoSetPending;
    private volatile boolean econoFetchPending;
    private volatile boolean miniDlnaPending;
    private volatile boolean sambaPending;

    /**
     * With 5, a fetch that keeps timing out or failing is sent 6 times in all: the first send plus
     * 5 retries. The counter then resets to 0. retryCount is shared by every fetch and resets only
     * on success or after the last retry.
     */
    private final int maxRetries = 5;

    private ConnectionState state = ConnectionState.None;
    /**
     * True while a scan request is in flight; startWifiScan does nothing while it is set.
     */
    private volatile boolean scanning;
    /**
     * Set by stopWifiScan. A scan response arriving afterwards neither publishes networks nor
     * schedules the next scan, but timeout and error callbacks still clear the shares.
     */
    private boolean stopped;
    private volatile int retryCount;

    public WifiNetworkController( BusinessManager context ) {
        this.context = context;
        handler = new Handler( this );
    }

    public ConnectionState getState() {
        return state;
    }

    public ServerInfo getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice( ServerInfo selectedDevice ) {
        this.selectedDevice = selectedDevice;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * removeMessages(1) drops an already scheduled restart, so a direct call and a delayed one do
     * not both start a scan. scanning is set only when executeTaskAsync returns something other
     * than -1; a -1 leaves it false, so a later call may try again.
     */
    protected void startWifiScan(){
        if ( !scanning ) {
            AppLogger.getInstance().log( Level.INFO, "Start wifi scanning" );
            handler.removeMessages( 1 );
            stopped = false;

            // Passes true when AppState holds no shares, and false while an earlier result is
            // still held.
            context.uiStateController.updateScanState( context.appState.getShares().size() == 0 );

            ScannedNetworksRequest request = new ScannedNetworksRequest();
            request.addListener( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    handleScanResponse( requestCode, (ScannedNetworksResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    handleScanTimeout( requestCode, (ScannedNetworksResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    handleScanError( requestCode, (ScannedNetworksResponse) data );
                }

                public void handleScanResponse( int code, ScannedNetworksResponse response ) {
                    if ( !stopped ) {
                        List<ServerInfo> shares = response.getNetworks();
                        // A hidden network saved in preferences is merged into the result. If the
                        // scan has an entry with the same name, the saved entry is replaced by the
                        // scanned one. Otherwise the saved entry is appended. Example: saved
                        // "Home" and a scan of "Cafe" gives the list "Cafe", "Home". The list
                        // returned by getNetworks must accept add.
                        ServerInfo hiddenNetwork = ServiceLocator.get( AppPreferences.class ).loadHiddenNetwork();

                        if ( hiddenNetwork != null ) {
                            boolean exist = false;
                            for ( ServerInfo device : shares ) {
                                if ( device.getName().equals( hiddenNetwork.getName() ) ) {
                                    ServiceLocator.get( AppPreferences.class ).saveHiddenNetwork( device );
                                    exist = true;
                                    break;
                                }
                            }

                            if ( !exist ) {
                                shares.add( hiddenNetwork );
                            }
                        }

                        // With a device token set, only the network whose name equals the token is
                        // marked visible and every other is marked not visible. With no token, the
                        // visibility flags stay as the scan delivered them.
                        if ( !TextUtils.isEmpty( context.appState.getDeviceToken() ) ) {
                            for ( ServerInfo server : shares ) {
                                server.setVisible( server.getName().equals( context.appState.getDeviceToken() ) );
                            }
                        }

                        context.appState.clearShares();
                        context.appState.setShares( shares );

                        DocumentLists list = new DocumentLists();
                        list.setItems( shares );
                        // True exactly when the list is empty, counting an appended hidden
                        // network.
                        boolean storage = list.getItems().size() == 0;

                        context.uiStateController.updateScannedNetworks( list, storage );

                        scanning = false;
                        // The next scan starts 5000 ms after this one finished, so scans never
                        // overlap.
                        handler.sendMessageDelayed( handler.obtainMessage( 1 ), 5000 );
                    }
                    scanning = false;
                }

                // Clears the shares even after a stop, but schedules the next scan only when not
                // stopped, and does not republish the list.
                public void handleScanTimeout( int code, ScannedNetworksResponse response ) {
                    context.appState.clearShares();

                    if ( !stopped ) {
                        scanning = false;
                        handler.sendMessageDelayed( handler.obtainMessage( 1 ), 5000 );
                    }
                    scanning = false;
                }

                public void handleScanError( int code, ScannedNetworksResponse response ) {
                    context.appState.clearShares();

                    // For these two errors an empty list is published with true and no further
                    // scan is scheduled, so scanning stays off until startWifiScan is called
                    // again. This publish happens even after a stop. Other errors retry in 5000 ms
                    // unless stopped.
                    if ( response.getApiError() == ApiErrorCode.NO_NETWORK_IN_RANGE ||
                            response.getApiError() == ApiErrorCode.NETWORKS_SCAN_ERROR ) {
                        DocumentLists list = new DocumentLists();
                        ArrayList<ServerInfo> shares = new ArrayList<>();
                        list.setItems( shares );

                        context.uiStateController.updateScannedNetworks( list, true );
                    } else {
                        if ( !stopped ) {
                            scanning = false;
                            handler.sendMessageDelayed( handler.obtainMessage( 1 ), 5000 );
                        }
                    }
                    scanning = false;
                }
            } );
            if ( request.executeTaskAsync() != -1 ) {
                scanning = true;
            }
        }
    }

    /**
     * scanning is cleared at once even if a request is still in flight. A following startWifiScan
     * can therefore send a new scan and clear stopped, and the earlier answer is then processed as
     * well.
     */
    protected void stopWifiScan(){
        handler.removeMessages( 1 );
        stopped = true;
        scanning = false;
        AppLogger.getInstance().log( Level.INFO, "Stop wifi scanning" );
    }

    /**
     * Sends the selected network's name, description, category, locked flag and enabled flag.
     * Timeout and error do nothing, so state and the UI stay as they were.
     */
    protected void joinWifi(){
        JoinNetworkRequest request = new JoinNetworkRequest( selectedDevice.getName(),
                selectedDevice.getDescription(),
                selectedDevice.getCategory(),
                selectedDevice.isLocked(),
                selectedDevice.isEnabled() );
        request.addListener( new ResponseListener2() {
            @Override
            public void onResponseReceived( int requestCode, Object data ) {
                onJoinResponse( requestCode, (ApiResponse) data );
            }

            @Override
            public void timeout( int requestCode, Object data ) {
                onJoinTimeout( requestCode, (ApiResponse) data );
            }

            @Override
            public void error( int requestCode, Object data ) {
                onJoinError( requestCode, (ApiResponse) data );
            }

            public void onJoinResponse( int requestCode, ApiResponse data ) {
                state = ConnectionState.Join;
                // The connectivity state machine is told an access-point change is under way.
                context.connectivityStateMachine.handleEvent(ConnectivityEvent.AP_CHANGE_INSTABILITY);
            }

            public void onJoinTimeout( int requestCode, ApiResponse data ) {
            }

            public void onJoinError( int requestCode, ApiResponse data ) {
            }
        } );

        request.executeTaskAsync();
    }

    /**
     * On success, the current shares are searched for entries named ssid. A visible entry has
     * hidden cleared and triggers disconnectWifi, and the loop goes on. A hidden, not visible
     * entry has hidden cleared, the list is republished with false, and the method returns.
     * Entries that are neither visible nor hidden are left as they are; timeout and error do
     * nothing.
     */
    public void forgetWifiNetwork( final String ssid ) {
        ForgetNetworkRequest request = new ForgetNetworkRequest( ssid );
        request.addListener( new ResponseListener2() {
            @Override
            public void onResponseReceived( int requestCode, Object data ) {
                onForgetResponse( requestCode, (ApiResponse) data );
            }

            @Override
            public void timeout( int requestCode, Object data ) {
                onForgetTimeout( requestCode, (ApiResponse) data );
            }

            @Override
            public void error( int requestCode, Object data ) {
                onForgetError( requestCode, (ApiResponse) data );
            }

            public void onForgetResponse( int requestCode, ApiResponse data ) {
                List<ServerInfo> hiddens = context.appState.getShares();
                for ( ServerInfo server : hiddens ) {
                    if ( server.getName().equals( ssid ) ) {
                        if ( server.isVisible() ) {
                            server.setHidden( false );
                            disconnectWifi();
                        } else if ( server.isHidden() ) {
                            server.setHidden( false );

                            DocumentLists list = new DocumentLists();
                            List<ServerInfo> shares = context.appState.getShares();
                            list.setItems( shares );

                            context.uiStateController.updateScannedNetworks( list, false );

                            return;
                        }
                    }
                }
            }

            public void onForgetTimeout( int requestCode, ApiResponse data ) {
            }

            public void onForgetError( int requestCode, ApiResponse data ) {
            }
        } );

        request.executeTaskAsync();
    }

    public void disconnectWifi() {
        ExecutionMode mode = context.appState.getExecutionMode();
        // Sends only when the execution mode is null or CONCURRENT; in any other mode nothing is
        // sent and nothing changes.
        if ( mode == null || mode == ExecutionMode.CONCURRENT ) {

            DisconnectWifiRequest request = new DisconnectWifiRequest();
            request.addListener( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    onDisconnectResponse( requestCode, (ApiResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    onDisconnectTimeout( requestCode, (ApiResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    onDisconnectError( requestCode, (ApiResponse) data );
                }

                public void onDisconnectResponse( int requestCode, ApiResponse data ) {

                    state = ConnectionState.Disconnect;

                    context.connectivityStateMachine.handleEvent(ConnectivityEvent.AP_CHANGE_INSTABILITY);
                    // With the token cleared, the next scan response skips the visibility pass, so
                    // the visibility flags come straight from the scan.
                    context.appState.setDeviceToken( null );

                    List<ServerInfo> shares = context.appState.getShares();
                    for ( ServerInfo serverInfo : shares ) {
                        // Every share is marked not visible before the list is republished with
                        // false.
                        serverInfo.setVisible( false );
                    }

                    DocumentLists list = new DocumentLists();
                    shares = context.appState.getShares();
                    list.setItems( shares );

                    context.uiStateController.updateScannedNetworks( list, false );
                }

                public void onDisconnectTimeout( int i, ApiResponse apiResponse ) {
                }

                public void onDisconnectError( int i, ApiResponse apiResponse ) {
                }
            } );

            request.executeTaskAsync();
        }
    }

    /**
     * At most one fetch is in flight. On success the three statuses are stored, and
     * uiStateController.updateEcoModePowerStatus(true) runs only while a screen is showing.
     */
    public void fetchEconoMode() {
        if ( !econoFetchPending ) {
            econoFetchPending = true;
            BatteryFeature request = new BatteryFeature();
            request.addListeners( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    onEconoFetchResponse( requestCode, (ServiceStatusResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    onEconoFetchTimeout( requestCode, (ServiceStatusResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    onEconoFetchError( requestCode, (ServiceStatusResponse) data );
                }

                public void onEconoFetchResponse( int requestCode, ServiceStatusResponse data ) {
                    // Cleared before anything else, so a later fetch is not blocked by the guard.
                    econoFetchPending = false;
                    retryCount = 0;
                    context.appState.setEcoModeEnabled( data.isEcoModeOn() );
                    context.appState.setSambaStatus( data.getSamba() );
                    context.appState.setMiniDlnaStatus( data.getMiniDlna() );
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        context.uiStateController.updateEcoModePowerStatus( true );
                    }
                }

                public void onEconoFetchTimeout( int requestCode, ServiceStatusResponse data ) {
                    econoFetchPending = false;
                    // econoFetchPending is already false, so this recursive call is not dropped by
                    // the guard. Trace: failures at counts 0 to 4 each resend the fetch, and the
                    // failure at count 5 gives up.
                    if ( retryCount < maxRetries ) {
                        fetchEconoMode();
                        retryCount++;
                    } else {
                        retryCount = 0;
                        // After the last retry, the toast and updateEcoModePowerStatus(false)
                        // happen only while a screen is showing. Without a screen the failure goes
                        // unreported, but the counter still resets.
                        if ( BaseActivity.getCurrentScreen() != null ) {
                            BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    // Inside the Runnable, this local context hides the
                                    // BusinessManager field, so the toast uses the application
                                    // context.
                                    Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                    Toast.makeText( context, context.getResources().getString( R.string.fail_get_econo_mode_status ), Toast.LENGTH_LONG ).show();
                                }
                            } );
                            context.uiStateController.updateEcoModePowerStatus( false );
                        }
                    }
                }

                // Handled the same way as a timeout, with the same shared retry counter.
                public void onEconoFetchError( int requestCode, ServiceStatusResponse data ) {
                    econoFetchPending = false;
                    if ( retryCount < maxRetries ) {
                        fetchEconoMode();
                        retryCount++;
                    } else {
                        retryCount = 0;
                        if ( BaseActivity.getCurrentScreen() != null ) {
                            BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                    Toast.makeText( context, context.getResources().getString( R.string.fail_get_econo_mode_status ), Toast.LENGTH_LONG ).show();
                                }
                            } );
                            context.uiStateController.updateEcoModePowerStatus( false );
                        }
                    }
                }
            } );
            request.executeTaskAsync();
        }
    }

    /**
     * The status is passed on unchanged. A call made while a set is pending is dropped, with no
     * callback. Success triggers a fetch so AppState shows what the drive now reports. Timeout and
     * error show a toast and fetch only while a screen is showing; otherwise they only clear the
     * flag.
     */
    public void setEconoMode( int status ) {
        if ( !econoSetPending ) {
            econoSetPending = true;
            SetEconoModeRequest request = new SetEconoModeRequest( status );
            request.addListener( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    onSetEconoResponse( requestCode, (ApiResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    onSetEconoTimeout( requestCode, (ApiResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    onSetEconoError( requestCode, (ApiResponse) data );
                }

                public void onSetEconoResponse( int requestCode, ApiResponse data ) {
                    econoSetPending = false;
                    fetchEconoMode();
                }

                public void onSetEconoTimeout( int requestCode, ApiResponse data ) {
                    econoSetPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_econo_mode_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }

                public void onSetEconoError( int requestCode, ApiResponse data ) {
                    econoSetPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_econo_mode_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }
            } );
            request.executeTaskAsync();
        }
    }

    /**
     * Same pattern as setEconoMode, with its own pending flag and failure message.
     */
    public void setMiniDlna( int status ) {
        if ( !miniDlnaPending ) {
            miniDlnaPending = true;
            SetMiniDlnaStatusRequest request = new SetMiniDlnaStatusRequest( status );
            request.addListener( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    onSetMiniDlnaResponse( requestCode, (ApiResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    onSetMiniDlnaTimeout( requestCode, (ApiResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    onSetMiniDlnaError( requestCode, (ApiResponse) data );
                }

                public void onSetMiniDlnaResponse( int requestCode, ApiResponse data ) {
                    miniDlnaPending = false;
                    fetchEconoMode();
                }

                public void onSetMiniDlnaTimeout( int requestCode, ApiResponse data ) {
                    miniDlnaPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_miniDLNA_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }

                public void onSetMiniDlnaError( int requestCode, ApiResponse data ) {
                    miniDlnaPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_miniDLNA_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }
            } );
            request.executeTaskAsync();
        }
    }

    /**
     * Same pattern as setEconoMode, with its own pending flag and failure message.
     */
    public void setSamba( int status ) {
        if ( !sambaPending ) {
            sambaPending = true;
            SetSambaStatusRequest request = new SetSambaStatusRequest( status );
            request.addListener( new ResponseListener2() {
                @Override
                public void onResponseReceived( int requestCode, Object data ) {
                    onSetSambaResponse( requestCode, (ApiResponse) data );
                }

                @Override
                public void timeout( int requestCode, Object data ) {
                    onSetSambaTimeout( requestCode, (ApiResponse) data );
                }

                @Override
                public void error( int requestCode, Object data ) {
                    onSetSambaError( requestCode, (ApiResponse) data );
                }

                public void onSetSambaResponse( int requestCode, ApiResponse data ) {
                    sambaPending = false;
                    fetchEconoMode();
                }

                public void onSetSambaTimeout( int requestCode, ApiResponse data ) {
                    sambaPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_samba_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }

                public void onSetSambaError( int requestCode, ApiResponse data ) {
                    sambaPending = false;
                    if ( BaseActivity.getCurrentScreen() != null ) {
                        BaseActivity.getCurrentScreen().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Context context = ServiceLocator.get( SMApplication.class ).getApplicationContext();
                                Toast.makeText( context, context.getResources().getString( R.string.fail_set_samba_status ), Toast.LENGTH_LONG ).show();
                            }
                        } );
                        fetchEconoMode();
                    }
                }
            } );
            request.executeTaskAsync();
        }
    }

    // Names under which the screens and the connectivity states call this controller

    public void startScan() {
        startWifiScan();
    }

    public void stopScan() {
        stopWifiScan();
    }

    public void setNetworkToJoin( ServerInfo network ) {
        setSelectedDevice( network );
    }

    public ServerInfo getNetworkToJoin() {
        return selectedDevice;
    }

    public void joinNetwork() {
        joinWifi();
    }

    public void forgetNetwork( String ssid ) {
        forgetWifiNetwork( ssid );
    }

    /** Leaves the joined network, so the drive goes back to being an access point only. */
    public void switchToAccessPoint() {
        disconnectWifi();
    }

    /**
     * Returns the same value as getState.
     */
    public ConnectionState getApAction() {
        return state;
    }

    public void requestEcoModeStatus() {
        fetchEconoMode();
    }

    public void setEcoMode( int status ) {
        setEconoMode( status );
    }

    public void setDlnaMode( int status ) {
        setMiniDlna( status );
    }

    public void setSambaMode( int status ) {
        setSamba( status );
    }

    /**
     * Same flag as isEconoSetPending; isStatusRequestPending below reads the same flag as
     * isEconoFetchPending.
     */
    public boolean isEcoModeRequestPending() {
        return econoSetPending;
    }

    public boolean isStatusRequestPending() {
        return econoFetchPending;
    }

    public boolean isDlnaRequestPending() {
        return miniDlnaPending;
    }

    public boolean isSambaRequestPending() {
        return sambaPending;
    }

    public boolean isEconoSetPending() {
        return econoSetPending;
    }

    public boolean isMiniDlnaPending() {
        return miniDlnaPending;
    }

    public boolean isSambaPending() {
        return sambaPending;
    }

    public boolean isEconoFetchPending() {
        return econoFetchPending;
    }

    @Override
    public boolean handleMessage( Message message ) {
        // message 1 restarts the wifi scan
        if ( message.what == 1 ) {
            startWifiScan();
        }
        // Returning false lets the Handler's own handleMessage run next, which is empty for the
        // plain Handler created here. Messages other than 1 are ignored.
        return false;
    }
}
