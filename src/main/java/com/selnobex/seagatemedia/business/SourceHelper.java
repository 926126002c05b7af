/*
 * Answers questions about the app's current connection by inspecting the primary server held in
 * AppState. Its subtype (UPnPDevice, TappinDevice or CumulusDevice) decides how URLs are built and
 * which kind-of-connection checks are true. The connection state machine, the network monitor and
 * the two remote-access account managers supply the health, phone-network and account answers.
 * Most public methods delegate to a small core (getPath, getFullPath, isConnected,
 * isConnectionHealthy, isLanConnected, isCloudConnected, isCumulusConnected, isFirstShareEnabled,
 * isSecondShareEnabled), so changing one of those changes every method built on it. Each question
 * reads the server and states afresh on each call; the only state kept here is a few flags that
 * callers set.
 */
package com.selnobex.seagatemedia.business;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.player.PlayerManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.model.RemoteAccessItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SourceHelper {

    private AppState appState;
    private NetworkStateManager networkStateManager;
    /**
     * The constructor copies appState and networkStateManager from this BusinessManager once, so
     * these fields do not follow later reassignments of those BusinessManager fields. Some
     * methods, such as isSameSource and canSync, read context.appState directly instead.
     */
    private BusinessManager context;
    /**
     * Supplies the passthrough and download path segments that are appended to Tappin URLs.
     */
    private AppConfig pathConfig;
    /**
     * Changed only through setActive or setEnabled; nothing in this class sets it on its own.
     */
    private boolean active;

    /**
     * context must already hold appState and networkStateManager, since they are read here only
     * once, and AppConfig must be registered in ServiceLocator before this runs.
     */
    public SourceHelper( BusinessManager context ) {
        this.context = context;
        this.appState = context.appState;
        this.networkStateManager = context.networkStateManager;
        this.pathConfig = ServiceLocator.get( AppConfig.class );
    }

    public String getPath() {
        if ( appState.getPrimaryServer() instanceof UPnPDevice ) {
            return appState.getPrimaryServer().getUrl();
        } else if ( appState.getPrimaryServer() instanceof TappinDevice ) {
            return  appState.getPrimaryServer().getUrl() +
                    pathConfig.getPassthroughPath() +
                    "/" +
                    ( (TappinDevice) appState.getPrimaryServer() ).getId();
        } else if ( appState.getPrimaryServer() instanceof CumulusDevice ) {
            return  appState.getPrimaryServer().getUrl();
        } else {
            return null;
        }
    }

    public AppConfig getPathConfig() {
        return pathConfig;
    }

    public String getFullPath() {
        if ( appState.getPrimaryServer() instanceof UPnPDevice ) {
            return appState.getPrimaryServer().getUrl();
        } else if ( appState.getPrimaryServer() instanceof TappinDevice ) {
            return  appState.getPrimaryServer().getUrl() +
                    pathConfig.getPassthroughPath() +
                    "/" +
                    ( (TappinDevice) appState.getPrimaryServer() ).getId() +
                    pathConfig.getDownloadPath();
        } else if ( appState.getPrimaryServer() instanceof CumulusDevice ) {
            return  appState.getPrimaryServer().getUrl();
        } else {
            return null;
        }
    }

    /**
     * True for a Tappin server, or for a UPnP server that reports itself as a local NAS. False for
     * a Cumulus server, for any other type, and when there is no server.
     */
    public boolean isServerSource(){
        boolean result;
        if (appState.getPrimaryServer() != null) {
            if (appState.getPrimaryServer() instanceof TappinDevice) {
                result = true;
            } else if (appState.getPrimaryServer() instanceof UPnPDevice) {
                result = ((UPnPDevice) appState.getPrimaryServer()).isLocalNas();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The counterpart of isServerSource: true for a Cumulus server, or for a UPnP server that
     * reports itself as a local Cumulus.
     */
    public boolean isDeviceSource(){
        boolean result;
        if (appState.getPrimaryServer() != null) {
            if (appState.getPrimaryServer() instanceof CumulusDevice) {
                result = true;
            } else if  (appState.getPrimaryServer() instanceof UPnPDevice) {
                result = ((UPnPDevice) appState.getPrimaryServer()).isLocalCumulus();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Gives the same answer as isCloudConnected.
     */
    public boolean isFolderSource(){
        return appState.getPrimaryServer() != null && appState.getPrimaryServer() instanceof TappinDevice;
    }

    /**
     * Gives the same answer as isCumulusConnected.
     */
    public boolean isNetworkSource(){
        return appState.getPrimaryServer() != null && appState.getPrimaryServer() instanceof CumulusDevice;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Healthy needs sourceHelper.isServerAvailable() and a state outside the seven listed below. Any other
     * ConnectionState value counts as healthy, so a new failure state must be added to this list.
     */
    public boolean isConnectionHealthy(){
        // The BusinessManager is looked up through ServiceLocator rather than taken from context,
        // so the answer comes from whichever instance is registered there.
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        ConnectionState state = business.connectionStateMachine.getState();

        return business.sourceHelper.isServerAvailable() &&
                state != ConnectionState.PINGING_UNREACHABLE_SERVER &&
                state != ConnectionState.UNSTABLE_SEAGATE_WIRELESS &&
                state != ConnectionState.SERVER_UNREACHABLE &&
                state != ConnectionState.NO_SERVER_CONNECTED &&
                state != ConnectionState.NETWORK_CONNECTION_LOST &&
                state != ConnectionState.SERVER_IS_ZOMBIE &&
                state != ConnectionState.SERVER_HEALTH_CHECK;
    }

    /**
     * Compares the candidate server from networkStateManager with the selected primary server,
     * using one of two rules. Servers that are not Cumulus match on equal name and URL, or on
     * isDuplicate. Two Cumulus servers, or two local-Cumulus UPnP devices, match on media name and
     * non-null equal URLs, or on isDuplicate. A Cumulus server against a local-Cumulus UPnP device
     * fits neither rule and gives false, and so does a null on either side.
     */
    public boolean isSameSource(){
        Device2 shareServer = context.networkStateManager.getCandidateServer();
        Device2 selectedServer = context.appState.getPrimaryServer();

        boolean cumulusServer = shareServer instanceof CumulusDevice &&
                selectedServer instanceof CumulusDevice;

        boolean localCumulusServer = shareServer instanceof UPnPDevice &&
                selectedServer instanceof UPnPDevice &&
                ( (UPnPDevice) shareServer ).isLocalCumulus() &&
                ( (UPnPDevice) selectedServer ).isLocalCumulus();

        // neither server is a Cumulus device, directly or as a local UPnP one
        boolean equalCumulusServer =
                !(shareServer instanceof CumulusDevice) &&
                        !(selectedServer instanceof CumulusDevice) &&
                        !(shareServer instanceof UPnPDevice && ( (UPnPDevice) shareServer ).isLocalCumulus()) &&
                        !(selectedServer instanceof UPnPDevice && ( (UPnPDevice) selectedServer ).isLocalCumulus()) &&
                        selectedServer != null &&
                        shareServer != null &&
                        ( selectedServer.getName().equals( shareServer.getName() )
                                && selectedServer.getUrl().equals( shareServer.getUrl() )
                                || shareServer.isDuplicate( selectedServer ) );

        // Only this Cumulus path checks both URLs for null before comparing them; the name test is
        // left to MediaUtils2.isSameMediaName.
        boolean equalCumulusMedia = (
                cumulusServer ||
                        localCumulusServer
        ) && ( ( MediaUtils2.isSameMediaName( shareServer, selectedServer )
                && selectedServer.getUrl() != null
                && shareServer.getUrl() != null
                && selectedServer.getUrl().equals( shareServer.getUrl() ) ) || shareServer.isDuplicate( selectedServer ) );


        return equalCumulusServer || equalCumulusMedia;
    }

    public void setActive( boolean active ){
        this.active = active;
    }

    /**
     * Builds two RemoteAccessItem entries and hands them to the UI in this order. The WAN account
     * entry comes first, with 1 as its first argument and its title from getAccountId. The NAS
     * credentials entry comes second, with 0 and its title from getUserId.
     */
    public void refreshSourceList() {
        List<RemoteAccessItem> sourcesList = new ArrayList<>();

        boolean firstShareEnabled = isFirstShareEnabled();
        boolean secondShareEnabled = isSecondShareEnabled();

        String firstTitle = context.nasCredentialManager.getUserId();
        String secondTitle = context.wanSessionManager.getAccountId();

        sourcesList.add( new RemoteAccessItem( 1, secondShareEnabled, secondTitle ));
        sourcesList.add( new RemoteAccessItem( 0, firstShareEnabled, firstTitle ));

        context.uiStateController.updateRemoteAccessServices( sourcesList );
    }

    /**
     * True only when NAS credentials are stored and remote access is enabled for them.
     */
    public boolean isFirstShareEnabled() {
        return context.nasCredentialManager.hasCredentials() && context.nasCredentialManager.isRemoteAccessEnabled();
    }

    /**
     * True only when the WAN session remembers its credentials and is signed in.
     */
    public boolean isSecondShareEnabled(){
        return context.wanSessionManager.isRememberCredentials() && context.wanSessionManager.isSignedIn();
    }

    /**
     * Synchronized together with the firmware checks and hasMatchingServer. hasMatchingServer runs
     * only when sourceHelper.isLanConnected() is false.
     */
    public synchronized boolean canSync(){
        // All three inputs are computed before FirmwareManager.isCumulus() is checked, so the
        // account and server checks run even when the firmware check fails.
        boolean isSecondShare = isSecondShareEnabled();
        boolean serverPing =  context.sourceHelper.isLanConnected() || hasMatchingServer();
        boolean isWanConnected = context.appState.isWanConnected();

        return FirmwareManager.isCumulus() &&
                isWanConnected &&
                isSecondShare &&
                serverPing;
    }

    /**
     * The server name from appState is tested as a version string. It must start with "4.3.", so
     * "4.3.1" passes and "4.30" does not. Unlike canSync, this method does not require
     * appState.isWanConnected.
     */
    public synchronized boolean isFirmware43(){

        String firmware = context.appState.getServerName();

        boolean isSecondShare = isSecondShareEnabled();
        boolean serverPing =  context.sourceHelper.isLanConnected() || hasMatchingServer();

        if ( !TextUtils.isEmpty( firmware ) && firmware.startsWith( "4.3." ) ) {
            return FirmwareManager.isCumulus() &&
                    isSecondShare &&
                    serverPing;
        }else {
            return false;
        }
    }

    /**
     * Passes for names such as "4.1.7" or "4.2.0" on Cumulus firmware, and makes no account or
     * connection checks. A null or empty name gives false before startsWith is reached.
     */
    public synchronized boolean isFirmware41Or42(){
        String firmware = context.appState.getServerName();

        return !TextUtils.isEmpty( firmware ) && FirmwareManager.isCumulus() &&
                ( firmware.startsWith( "4.1." ) || firmware.startsWith( "4.2." ) );
    }

    /**
     * Only a UPnP primary server that reports local Cumulus can match. It matches a cached WAN
     * entry that is a CumulusDevice whose device id equals the UPnP device's Cumulus id. For
     * example, with Cumulus id "A1" and cached ids "B2" then "A1", the loop stops at the second
     * entry and returns true.
     */
    public synchronized boolean hasMatchingServer() {
        boolean hasMatching = false;

        Device2 currentDevice = context.appState.getPrimaryServer();

        if ( currentDevice == null || !( currentDevice instanceof UPnPDevice ) ||
                !((UPnPDevice)currentDevice).isLocalCumulus()){

            return hasMatching;
        }

        UPnPDevice primaryDevice = (UPnPDevice) currentDevice;
        // The loop runs over this private copy of getCachedEntries(), so later changes to that collection do not
        // affect the iteration.
        List<Device2> reservedDevices = new CopyOnWriteArrayList<>();
        reservedDevices.addAll( context.wanSessionManager.getCachedEntries() );

        for ( Device2 device: reservedDevices ) {

            if ( primaryDevice.isLocalCumulus() && device instanceof CumulusDevice ) {
                CumulusDevice reservedDevice = (CumulusDevice) device;

                // equals is called on getCumulusId(), so a local-Cumulus device must carry a
                // non-null Cumulus id once any cached CumulusDevice exists.
                if ( primaryDevice.getCumulusId().equals( reservedDevice.getDeviceId() ) ) {
                    hasMatching = true;
                    break;
                }
            }

        }

        return hasMatching;
    }

    // ==============================
    // Connection questions, answered from the connected device, the phone's network and the
    // remote-access accounts
    // ==============================

    private boolean waitingForDevice;

    /**
     * Every connection question reads the primary server through this method, so each call sees
     * the server as it is at that moment.
     */
    private Device2 device() {
        return appState.getPrimaryServer();
    }

    private NetworkType network() {
        // Returns null when there is no networkMonitor. Every comparison against WiFi or Mobile is
        // then false, and so are all the checks built on them.
        return context.networkMonitor == null ? null : context.networkMonitor.getNetworkType();
    }

    /**
     * Stricter than isConnectionHealthy: the state must be exactly CONNECTED_TO_A_SERVER, so a
     * state such as SERVER_HEALTH_CHECK gives false here.
     */
    public boolean isConnected() {
        return device() != null && context.connectionStateMachine != null
                && context.connectionStateMachine.getState() == ConnectionState.CONNECTED_TO_A_SERVER;
    }

    public boolean isServerConnected() {
        return isConnected();
    }

    public boolean isAvailable() {
        return isConnected();
    }

    public boolean isServerReachable() {
        return isConnectionHealthy();
    }

    public boolean isServerAvailable() {
        return device() != null;
    }

    /**
     * With no server this returns true, because isConnectionHealthy needs a server.
     */
    public boolean isConnectionClosed() {
        return !isConnectionHealthy();
    }

    /**
     * Like isConnectionClosed, but false when there is no server.
     */
    public boolean isRecoverable() {
        return device() != null && !isConnectionHealthy();
    }

    /** Actions on the drive are allowed while the connection is not a zombie. */
    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public String getBaseUrl() {
        return getPath();
    }

    public String getBaseAddress() {
        return getPath();
    }

    public String getServerUrl() {
        return getFullPath();
    }

    public Device2 getConnectionInfo() {
        return device();
    }

    public NasCredentialManager getSession() {
        return context.nasCredentialManager;
    }

    // Kind of connection

    public boolean isLanConnected() {
        // Any UPnP primary server counts as LAN, whatever its local NAS or Cumulus flags say.
        return device() instanceof UPnPDevice;
    }

    public boolean isLanAccessible() {
        return isLanConnected();
    }

    public boolean isCloudConnected() {
        return device() instanceof TappinDevice;
    }

    public boolean isCloudConnection() {
        return isCloudConnected();
    }

    public boolean isCloudAccess() {
        return isCloudConnected();
    }

    public boolean isTappin() {
        return isCloudConnected();
    }

    public boolean isWanTunnel() {
        return isCloudConnected();
    }

    public boolean isCumulusConnected() {
        return device() instanceof CumulusDevice;
    }

    public boolean isWanCumulus() {
        return isCumulusConnected();
    }

    /**
     * True for a Tappin or a Cumulus server. Every remote-mode method below this one delegates
     * here.
     */
    public boolean isWanConnected() {
        return isCloudConnected() || isCumulusConnected();
    }

    public boolean isWanAccessible() {
        return isWanConnected();
    }

    public boolean isRemoteConnection() {
        return isWanConnected();
    }

    public boolean isRemoteAccess() {
        return isWanConnected();
    }

    public boolean isRemoteMode() {
        return isWanConnected();
    }

    public boolean isRemoteTranscoding() {
        return isWanConnected();
    }

    /**
     * Remote connection while the phone is on mobile data; isBypassLanConnection is the Wi-Fi
     * case.
     */
    public boolean isWanOnly() {
        return isWanConnected() && network() == NetworkType.Mobile;
    }

    public boolean isBypassLanConnection() {
        return isWanConnected() && network() == NetworkType.WiFi;
    }

    /**
     * Needs a UPnP server and networkStateManager reporting a direct connection.
     */
    public boolean isDirectMode() {
        return isLanConnected() && networkStateManager.isDirectConnection();
    }

    public boolean isConcurrentConnection() {
        return appState.isConcurrentAccess();
    }

    public boolean hasProxy() {
        // A drive to upload to, reached locally or through the cloud.
        return isServerAvailable();
    }

    public boolean hasCloudPending() {
        return isCloudConnected();
    }

    public boolean hasCumulusPending() {
        return isCumulusConnected();
    }

    // Phone network

    public boolean isWifiConnected() {
        return network() == NetworkType.WiFi;
    }

    public boolean isCellularConnected() {
        return network() == NetworkType.Mobile;
    }

    /** The upload's secure path: through the cloud relay's passthrough, which only a cloud (Tappin) device has. */
    public boolean isLanEnabled() {
        return isCloudConnected();
    }

    public boolean isLocalAvailable() {
        return isWifiConnected();
    }

    public boolean isPrimaryNetworkUp() {
        return isWifiConnected();
    }

    public boolean isSecondaryNetworkUp() {
        return isCellularConnected();
    }

    public boolean isPrimaryNetworkChanging() {
        // Both this and isSecondaryNetworkChanging ask networkStateManager.isDetecting(), so at
        // any moment they give the same answer.
        return networkStateManager.isDetecting();
    }

    public boolean isSecondaryNetworkChanging() {
        return networkStateManager.isDetecting();
    }

    public boolean isMobileScanEnabled() {
        // Mobile data together with at least one remote-access account enabled.
        return isCellularConnected() && isRemoteAvailable();
    }

    public boolean isMobileScanRequested() {
        return isCellularConnected() && networkStateManager.isMobileDataEnabled();
    }

    /**
     * True on mobile data while networkStateManager reports the Wi-Fi-only setting; isDataBlocked
     * returns the same value.
     */
    public boolean isTransferBlocked() {
        return isCellularConnected() && networkStateManager.isWifiOnly();
    }

    public boolean isDataBlocked() {
        return isTransferBlocked();
    }

    public boolean isPowerBlocked() {
        return appState.isSleeping();
    }

    // Remote-access accounts

    public boolean isTappinEnabled() {
        return isFirstShareEnabled();
    }

    public boolean isCumulusWanEnabled() {
        return isSecondShareEnabled();
    }

    /**
     * True when either the NAS account or the WAN account is enabled.
     */
    public boolean isRemoteAvailable() {
        return isTappinEnabled() || isCumulusWanEnabled();
    }

    public boolean isWanEnabled() {
        return isRemoteAvailable();
    }

    public boolean hasTappinConnection() {
        return isFirstShareEnabled();
    }

    public boolean hasNasRemoteAccess() {
        return isFirstShareEnabled();
    }

    public boolean hasCumulusConnection() {
        return isSecondShareEnabled();
    }

    public boolean hasQuickSilverRemoteAccess() {
        return isSecondShareEnabled();
    }

    public boolean isSignedIn() {
        return isSecondShareEnabled();
    }

    public boolean hasRemoteAccounts() {
        return isRemoteAvailable();
    }

    public boolean isLoggedIn() {
        return isRemoteAvailable();
    }

    // What the connection allows the players and item views to do

    public boolean canPlayPlaylist() {
        return isConnected();
    }

    public boolean canPlayAlbum() {
        return isConnected();
    }

    public boolean isDownloadConfigured() {
        return isConnected();
    }

    public boolean isCastingAvailable() {
        return isLanConnected();
    }

    public boolean isCastIconAvailable() {
        return isLanConnected();
    }

    /** Remote streams go through the ExoPlayer screen, which also checks the formats it gets. */
    public boolean isExoPlayerEnabled() {
        return isWanConnected();
    }

    public boolean isFormatCheckEnabled() {
        return isWanConnected();
    }

    public boolean isLocalOpenAllowed() {
        return isLanConnected();
    }

    public boolean isRemoteOpenAllowed() {
        return isWanConnected();
    }

    public boolean isRestricted() {
        return isCloudConnected();
    }

    public boolean isShareUrlsBlocked() {
        return isCloudConnected();
    }

    public boolean isShareUrlsLimited() {
        return isCellularConnected();
    }

    public boolean isPaused() {
        return PlayerManager.isPaused();
    }

    public boolean isPlaying() {
        return PlayerManager.isPlaying();
    }

    /** The first sessions of the app, while the start counter is below 2 (see Splash). */
    public boolean isOnboardingFirstSession() {
        return ServiceLocator.get(AppPreferences.class).getAppStartNumberCount() < 2;
    }

    /** The user picked a drive that the connection has not taken up yet. */
    public boolean hasPendingAction() {
        return networkStateManager.isPendingSelect();
    }

    /** Accounts are set up but the remote connection is not made yet. */
    public boolean isLoggingIn() {
        // Example: a signed-in WAN account with a UPnP primary server gives true. Enabled accounts
        // with no server at all also give true.
        return isRemoteAvailable() && !isWanConnected();
    }

    public void refresh() {
        refreshSourceList();
    }

    /**
     * Runs the connection's info tasks (the drive's Wi-Fi channel and network security), ending in
     * onInfoReady, which publishes the device info the info screen waits for.
     */
    public void refreshInfo() {
        context.taskScheduler.reload();
    }

    // Kind of drive

    public boolean isNasDevice() {
        return FirmwareManager.isSeagateNas();
    }

    public boolean isSatelliteDevice() {
        return FirmwareManager.isSatellite();
    }

    /** A drive is connected (the settings' isConnected; Cumulus firmware itself is FirmwareManager.isCumulus). */
    public boolean isCumulusAvailable() {
        return isConnected();
    }

    public boolean isWiredConnection() {
        return FirmwareManager.isSeagateNas();
    }

    /** A Cumulus drive also reports its firmware version (web API) and server status at start. */
    public boolean isExtendedMode() {
        return isDeviceSource();
    }

    /** NAS and Cumulus drives have no battery. */
    public boolean isLimitedMode() {
        return isServerSource() || isDeviceSource();
    }

    public boolean isUpToDate() {
        return !FirmwareManager.requiresUpdate();
    }

    public boolean isFileBrowserAvailable() {
        return appState.isFileBrowserSupported();
    }

    public boolean isFileBrowserEnabled() {
        return appState.isFileBrowserSupported();
    }

    public boolean isWebBoardAvailable() {
        return isLanConnected();
    }

    public boolean supportsAutoUpload() {
        return isConnected();
    }

    public boolean supportsRemoteAutoUpload() {
        // Needs CONNECTED_TO_A_SERVER and a primary server that is Tappin or Cumulus.
        return isConnected() && isWanConnected();
    }

    public boolean isScanInProgress() {
        return appState.isScanning();
    }

    // Waiting for the drive to come back

    public boolean isWaitingForDevice() {
        return waitingForDevice;
    }

    public void setWaitingForDevice(boolean waiting) {
        this.waitingForDevice = waiting;
    }

    /**
     * Has the same effect as setWaitingForDevice(false).
     */
    public void cancelWaiting() {
        waitingForDevice = false;
    }

    /**
     * These two flags are set only by callers; nothing in this class clears them.
     */
    private boolean shareInProgress;
    private boolean addToInProgress;

    /** A share of drive items to another app is being prepared. */
    public boolean isShareInProgress() {
        return shareInProgress;
    }

    public void setShareInProgress(boolean inProgress) {
        shareInProgress = inProgress;
    }

    /** Items are being added to a playlist or album. */
    public boolean isAddToInProgress() {
        return addToInProgress;
    }

    public void setAddToInProgress(boolean inProgress) {
        addToInProgress = inProgress;
    }
}
