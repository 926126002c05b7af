/*
 * Finds and connects to remote (WAN) devices through native JNI clients for user credentials,
 * autoconnect and device info, as one shared instance. start creates the device client and tries
 * an auto login from a saved credentials blob and the account id held by the WAN session manager.
 * login and autoLogin store their outcome in loginStateByCode, and getDeviceList only queries
 * devices when that outcome is UCEC_NO_ERROR. connect(CumulusDevice) builds a remote connection,
 * reads general device info from its RPC port and fills in the device's address and relay flag.
 * stop, logout and the autoconnect error listener tear the native objects down under mLock, so
 * start must run again before listing or connecting.
 */
package com.selnobex.seagatemedia.network.jni;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectCapabilities;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectError;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectErrorListner;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectJNI;
import com.selnobex.sdrive.sdk.autoconnect.ConnectionType;
import com.selnobex.sdrive.sdk.autoconnect.RemoteConnectionJNI;
import com.selnobex.sdrive.sdk.usercredentials.DeviceItem;
import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsClientJNI;
import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsErrorCode;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ScanDiscoverer;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.lanladex.device.DeviceId;
import com.lanladex.roof.capabilities.CapabilitiesJNI;
import com.lanladex.roof.exception.RoofException;
import com.lanladex.roof.infos.GeneralInfo;
import com.lanladex.roof.infos.InfosInterfaceJNI;
import com.lanladex.roof.server.DeviceClientException;
import com.lanladex.roof.server.DeviceClientJNI;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class WanJniDiscovery extends BaseJniDiscovery<CumulusDevice> implements ScanDiscoverer {
    /**
     * Name of the app-private file that holds the saved credentials blob; hasLocalCredentials,
     * initAutoLogin, saveLocalCredentials and logout all use this same name.
     */
    public static final String USER_BLOB_KEY = "user_credentials_file";
    private static final Object INIT_LOCK = new Object();
    private static WanJniDiscovery sInstance;
    /**
     * Serializes creation and teardown of the native clients and the device list fetch. The
     * synchronized teardown methods take the instance monitor first and mLock second, while
     * getDeviceList takes only mLock.
     */
    private final Object mLock = new Object();
    private DeviceClientJNI mDeviceClient;
    private RemoteConnectionJNI mRemoteConnectionJNI;
    private UserCredentialsClientJNI mUserCredentialsClientJni;
    /**
     * List from the latest getDeviceList call, reused by updateDeviceList so a rename needs no new
     * fetch; it is null after a failed fetch or after logout.
     */
    private DeviceListResult mLastDeviceList;
    private Context mContext;
    /**
     * Null until a login attempt finishes; only UCEC_NO_ERROR lets getDeviceListInternal ask for
     * devices.
     */
    private UserCredentialsErrorCode loginStateByCode;

    /**
     * Native code calls this when the remote connection fails; the teardown marks discovery
     * stopped and drops the clients, so start must be called again.
     */
    private AutoConnectErrorListner mAutoConnectionListener = new AutoConnectErrorListner() {
        @Override
        public void connectionError() {
            AppLogger.getInstance().log(Level.SEVERE, "SG_SCAN AutoConnectErrorListner connectionError");
            stopOnJNIErrorInternal();
        }
    };

    private WanJniDiscovery() {
        // Keeps the application context, so the long-lived singleton holds no activity.
        mContext = ServiceLocator.get(SMApplication.class).getApplicationContext();
    }

    public synchronized static WanJniDiscovery getInstance() {
        if (sInstance == null) {
            synchronized (INIT_LOCK) {
                if (sInstance == null)
                    sInstance = new WanJniDiscovery();
            }
        }
        return sInstance;
    }

    public boolean isConnected() {
        // Connected means a remote connection object exists and reports a type other than null or
        // ConnectionNone; connect(DeviceId) checks this after autoconnect.
        return mRemoteConnectionJNI != null && mRemoteConnectionJNI.getConnectionType() != null && mRemoteConnectionJNI.getConnectionType() != ConnectionType.ConnectionNone;
    }

    /**
     * Restarts discovery: stop drops the remote connection and clients, and start rebuilds the
     * device client and reruns auto login from the saved blob, so credentials survive but the
     * connection does not.
     */
    public void disconnect() {
        stop();
        start();
    }

    @Override
    public void start() {
        // The isStarted guard makes repeated calls no-ops, and super.start sets the started flag
        // before the native setup runs.
        if (!isStarted()) {
            super.start();
            startInternal();
        }
    }

    @Override
    public void stop() {
        if (isStarted()) {
            super.stop();
            stopInternal();
        }
    }

    /**
     * Setup happens only when no device client exists, so an existing client skips the 15000 ms
     * timeout setting and the auto login.
     */
    private synchronized void startInternal() {
        synchronized (mLock) {
            if (mDeviceClient == null) {
                mDeviceClient = new DeviceClientJNI(false);
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN DeviceClientJNI Initialized OK");
                mDeviceClient.setTimeout(15000);
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN DeviceClientJNI Timeout set to 15s");
                // Auto login runs while mLock is held, so a concurrent getDeviceList waits until
                // the login outcome is stored.
                initAutoLogin(mContext);
            }
        }
    }

    /**
     * Loads the account id and the saved blob; an empty id or empty blob marks the credentials
     * invalid, otherwise the blob goes to the client and autoLogin checks it.
     */
    private void initAutoLogin(Context context) {
        mUserCredentialsClientJni = UserCredentialsClient.getInstance(context);
        // With no saved file loginStateByCode stays as it was, null after logout or at first
        // start, so the device list stays empty until login is called.
        if (hasLocalCredentials()) {
            String username = ServiceLocator.get(BusinessManager.class).wanSessionManager.getAccountId();
            byte[] userBlobData = ExtendedUserCredentialsUtils.loadBlobFromFile(mContext, USER_BLOB_KEY);
            if (TextUtils.isEmpty(username) || userBlobData == null || userBlobData.length <= 0) {
                loginStateByCode = UserCredentialsErrorCode.UCEC_CREDENTIAL_NOT_VALID;
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN UserCredentialsClientJni auto login invalid saved credentials status code: " + loginStateByCode);
            } else {
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN UserCredentialsClientJni found and set auto login data");
                UserCredentialsErrorCode errorCode;
                errorCode = mUserCredentialsClientJni.setUserCredentialsData(username, userBlobData);
                // The set-credentials result is captured here because errorCode is overwritten by
                // the autoLogin result below, and both are logged.
                String initCredentialsState = errorCode != null ? errorCode.name() : UserCredentialsErrorCode.UCEC_UNKNOW_ERROR.name();
                if (errorCode != null && errorCode == UserCredentialsErrorCode.UCEC_NO_ERROR) {
                    // autoLogin stores its own result in loginStateByCode; the else branch covers
                    // a failed or null setUserCredentialsData result.
                    errorCode = autoLogin(username);
                } else {
                    // A null code here leaves loginStateByCode null, which isSignInStateOk treats
                    // as not signed in.
                    loginStateByCode = errorCode;
                }
                String loginState = errorCode != null ? errorCode.name() : UserCredentialsErrorCode.UCEC_UNKNOW_ERROR.name();
                if (AppLogger.isLoggingBlocked()) {
                    AppLogger.getInstance().log(Level.WARNING, "SG_SCAN UserCredentialsClientJni final status code: " + loginState);
                    AppLogger.getInstance().log(Level.WARNING, "SG_SCAN UserCredentialsClientJni set credentials status code: " + initCredentialsState);
                }
            }
        }
    }

    /**
     * Disposes the remote connection natively before dropping it, then destroys the device client.
     * Exceptions are only logged, so stop still completes after super.stop has cleared the started
     * flag.
     */
    private synchronized void stopInternal() {
        synchronized (mLock) {
            try {
                RoofThreadManager.getInstance().reset();
                if (mRemoteConnectionJNI != null) {
                    mRemoteConnectionJNI.disposeNative();
                    mRemoteConnectionJNI = null;
                }
                cleanUpClientAndCredentials();
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN WAN cumulus stopInternal error: ", e);
            }
        }
    }

    /**
     * The credentials client reference is cleared only when a device client existed; initAutoLogin
     * fetches it again on the next start.
     */
    private synchronized void cleanUpClientAndCredentials() {
        synchronized (mLock) {
            if (mDeviceClient != null) {
                mDeviceClient.destroy();
                mDeviceClient = null;
                if (mUserCredentialsClientJni != null) {
                    mUserCredentialsClientJni = null;
                }
            }
        }
    }

    @Override
    public List<CumulusDevice> getDeviceList() {
        synchronized (mLock) {
            mLastDeviceList = getDeviceListInternal();
            List<CumulusDevice> devices = new ArrayList<>();
            List<DeviceItem> items = mLastDeviceList != null ? mLastDeviceList.getDevices() : null;
            if (items != null) {
                for (DeviceItem item : items) {
                    if (!isStarted()) {
                        return devices;
                    }
                    AutoConnectCapabilities capabilities = null;
                    try {
                        capabilities = getDeviceConnectionCapabilities(item.getDeviceId());
                    } catch (Exception e) {
                        //Ignore, device is treated as having no capabilities
                    }
                    if (!isStarted()) {
                        return devices;
                    }

                    // A device is online only when the query returned a nonzero capability mask; a
                    // thrown query or a mask of 0 both mark it offline.
                    boolean isOnline = capabilities != null && capabilities.getCapabilities() != 0;
                    // The address is null and relay is false here; connect(CumulusDevice) fills
                    // them in later.
                    CumulusDevice cm = new CumulusDevice(item.getDeviceId(), item.getFriendlyName(), null, isOnline, false);
                    devices.add(cm);
                }
            }
            return devices;
        }
    }

    /**
     * The error code from getConnectCapabilities is ignored and only the filled object is used; an
     * empty id returns a default object without any native call.
     */
    public AutoConnectCapabilities getDeviceConnectionCapabilities(String deviceId) {
        AutoConnectCapabilities mAutoConnectCapabilities = new AutoConnectCapabilities();
        if (!TextUtils.isEmpty(deviceId)) {
            AutoConnectJNI.getConnectCapabilities(deviceId, mAutoConnectCapabilities);
        }
        return mAutoConnectCapabilities;
    }

    /**
     * Returns null rather than an empty result when sign-in is not ok, the client is missing, the
     * native call fails or it throws; only UCEC_NO_ERROR yields a result.
     */
    private DeviceListResult getDeviceListInternal() {
        ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
        DeviceListResult deviceListResult = null;
        if (isSignInStateOk()) {
            try {
                UserCredentialsErrorCode errorCode = null;
                if (mUserCredentialsClientJni != null) {
                    errorCode = mUserCredentialsClientJni.getDeviceList(devices);
                }
                if (errorCode != null && errorCode == UserCredentialsErrorCode.UCEC_NO_ERROR) {
                    deviceListResult = new DeviceListResult(devices, errorCode);
                }
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN WAN Failed to get Device List Internal error: ", e);
            }
        }
        return deviceListResult;
    }

    /**
     * True whenever a non-empty blob file exists, even if the last login failed; isSignInStateOk
     * reports the login outcome instead.
     */
    public boolean isSignedIn() {
        return hasLocalCredentials();
    }

    public boolean isSignInStateOk() {
        return loginStateByCode != null && loginStateByCode == UserCredentialsErrorCode.UCEC_NO_ERROR;
    }

    /**
     * Null or empty data writes nothing, so an older blob file stays in place.
     */
    private synchronized void saveLocalCredentials() {
        if (mUserCredentialsClientJni != null) {
            byte[] data = mUserCredentialsClientJni.getUserCredentialsData();
            if (data != null && data.length > 0) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                ExtendedUserCredentialsUtils.saveUserBlobKey(mContext, USER_BLOB_KEY, byteBuffer);
            }
        }
    }

    /**
     * getFileStreamPath resolves the name in the app's private files directory; a zero-length file
     * counts as no credentials.
     */
    private synchronized boolean hasLocalCredentials() {
        File userBlobFile = mContext.getFileStreamPath(USER_BLOB_KEY);
        return userBlobFile.exists() && userBlobFile.length() > 0;
    }

    /**
     * Clears the state first, checks username and password with the client and saves the blob on
     * success. A missing client gives UCEC_DATA_UNINITIALIZED and a null result gives
     * UCEC_UNKNOW_ERROR, so a call before start stores a not-ok state and returns
     * UCEC_DATA_UNINITIALIZED.
     */
    public UserCredentialsErrorCode login(String username, String password) {
        loginStateByCode = null;
        UserCredentialsErrorCode errorCode = null;
        if (mUserCredentialsClientJni != null) {
            errorCode = mUserCredentialsClientJni.readCredentials(username, password);
        } else {
            errorCode = UserCredentialsErrorCode.UCEC_DATA_UNINITIALIZED;
        }
        if (errorCode != null && errorCode == UserCredentialsErrorCode.UCEC_NO_ERROR) {
            saveLocalCredentials();
        } else {
            if (errorCode == null) {
                errorCode = UserCredentialsErrorCode.UCEC_UNKNOW_ERROR;
            }
            AppLogger.getInstance().log(Level.SEVERE, " WanJniDiscovery login fail with Error: " + errorCode.name());
        }
        loginStateByCode = errorCode;
        return errorCode;
    }

    /**
     * Same flow as login, but checks by username alone against the credentials data that
     * initAutoLogin passed to the client.
     */
    public UserCredentialsErrorCode autoLogin(String username) {
        loginStateByCode = null;
        UserCredentialsErrorCode errorCode = null;
        if (mUserCredentialsClientJni != null) {
            errorCode = mUserCredentialsClientJni.readCredentials(username);
        } else {
            errorCode = UserCredentialsErrorCode.UCEC_DATA_UNINITIALIZED;
        }
        if (errorCode != null && errorCode == UserCredentialsErrorCode.UCEC_NO_ERROR) {
            saveLocalCredentials();
        } else {
            if (errorCode == null) {
                errorCode = UserCredentialsErrorCode.UCEC_UNKNOW_ERROR;
            }
            AppLogger.getInstance().log(Level.SEVERE, " WanJniDiscovery auto login fail with Error: " + errorCode.name());
        }
        loginStateByCode = errorCode;
        return errorCode;
    }

    /**
     * Deleting the blob file stops the next start from logging in automatically; stop then
     * disposes the native objects, but only if discovery is started.
     */
    public void logout() {
        loginStateByCode = null;
        mContext.deleteFile(USER_BLOB_KEY);
        if (mLastDeviceList != null) {
            mLastDeviceList = null;
        }
        stop();
    }

    /**
     * A null endpoint returns the device unchanged. An exception part way is logged, and the
     * device is returned with any fields already set.
     */
    public CumulusDevice connect(CumulusDevice device) {
        try {
            RemoteCommEndPointData endPointData = connect(DeviceId.parse(device.getDeviceId()));
            if (endPointData == null)
                return device;

            // An RPC port of 0 falls back to 18811.
            int rpcPort = endPointData.getRpcPort() != 0 ? endPointData.getRpcPort() : 18811;

            GeneralInfo generalInfo = endPointData.getGeneralInfo();
            if (generalInfo == null) {
                // Device info is read again only when the endpoint came without it, using the
                // endpoint's host and the RPC port.
                generalInfo = getDeviceInfo(new InetSocketAddress(endPointData.getAddress().getAddress(), rpcPort));
            }
            if (generalInfo != null) {
                // True whenever the cached entry had a different friendly name, whether or not the
                // native list update succeeded, so the local name always follows the device.
                if (updateDeviceList(device.getDeviceId(), generalInfo)) {
                    device.setName(generalInfo.getFriendly_name());

                }
            }

            InetSocketAddress address = endPointData.getAddress();
            device.setOnline(true);
            device.setRelay(endPointData.isRelay());
            device.setAddress("http://"
                    + address.getAddress().getHostAddress() + ":"
                    + address.getPort());
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        }

        return device;
    }

    /**
     * Returns Offline when there is no device client or the native call throws
     * DeviceClientException; other exceptions reach the caller.
     */
    public DeviceClientJNI.DeviceStatus getStatus(DeviceId deviceId) {
        try {
            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN Request status for device: " + deviceId);
            }
            if (mDeviceClient != null) {
                DeviceClientJNI.DeviceStatus status = mDeviceClient.getStatus(deviceId);
                if (AppLogger.isLoggingBlocked()) {
                    AppLogger.getInstance().log(Level.INFO, "SG_SCAN Status received: " + status);
                }
                return status;
            }
        } catch (DeviceClientException ex) {
            ex.printStackTrace();
            AppLogger.getInstance().log(Level.SEVERE, "SG_SCAN Request status -> caused exception with code " + ex.getNativeErrorCode());
        }
        return DeviceClientJNI.DeviceStatus.Offline;
    }

    /**
     * A capability query must return ConnectOk before anything is built. An existing connection
     * is disposed before it is replaced. Autoconnect uses the certificate and private key
     * from the credentials client, which stay null when there is no client. An endpoint comes back
     * only when the connection is up and has an HTTP address; every other path, including
     * exceptions, returns null.
     */
    private synchronized RemoteCommEndPointData connect(DeviceId dri) {
        AutoConnectError error;

        AutoConnectCapabilities capabilities = new AutoConnectCapabilities();
        try {
            error = AutoConnectJNI.getConnectCapabilities(dri.toString(), capabilities);
            if (error == AutoConnectError.ConnectOk) {
                if (mRemoteConnectionJNI != null) {
                    mRemoteConnectionJNI.disposeNative();
                }
                mRemoteConnectionJNI = new RemoteConnectionJNI(dri.toString(), mAutoConnectionListener);
                byte[] certificate = null;
                if (mUserCredentialsClientJni != null) {
                    certificate = mUserCredentialsClientJni.getCertificate();
                }

                byte[] privateKey = null;
                if (mUserCredentialsClientJni != null) {
                    privateKey = mUserCredentialsClientJni.getPrivateKey();
                }
                error = AutoConnectJNI.autoconnect(capabilities, mRemoteConnectionJNI, certificate, privateKey);
                if (error == AutoConnectError.ConnectOk) {
                    if (isConnected()) {
                        if (mRemoteConnectionJNI != null && mRemoteConnectionJNI.getHttpAddress() != null) {
                            // Any connection type other than ConnectionLan counts as relay, and
                            // this flag decides whether analytics report "Relay" or "P2P".
                            boolean isRelay = mRemoteConnectionJNI.getConnectionType() != ConnectionType.ConnectionLan;
                            if (AppLogger.isLoggingBlocked())
                                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Create isRelay: " + isRelay + " for dev: " + dri);
                            // Uses the socket address port when it is set and nonzero, else 18811;
                            // a socket port of 0 gives 18811. The device info read here may be
                            // null, and the endpoint is still returned.
                            int rpcPort = mRemoteConnectionJNI.getSocketAddress() != null && mRemoteConnectionJNI.getSocketAddress().getPort() != 0 ? mRemoteConnectionJNI.getSocketAddress().getPort() : 18811;
                            GeneralInfo generalInfo = getDeviceInfo(new InetSocketAddress(mRemoteConnectionJNI.getHttpAddress().getAddress(), rpcPort));


                            RemoteCommEndPointData endPoint =
                                    new RemoteCommEndPointData(mRemoteConnectionJNI.getHttpAddress(), rpcPort, isRelay, generalInfo);

                            // Reports the access type to three analytics sinks (the Google
                            // Analytics custom dimension, EventTracker and an Answers custom
                            // event) before returning.
                            ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder().setCustomDimension(CustomDimension.REMOTE_ACCESS_TYPE.getValue(), isRelay ? "Relay" : "P2P").build());
                            EventTracker.sendEvent(isRelay ? "Relay" : "P2P");
                            Answers.getInstance().logCustom(new CustomEvent(CustomDimension.REMOTE_ACCESS_TYPE.name()).putCustomAttribute(CustomDimension.REMOTE_ACCESS_TYPE.name(), isRelay ? "Relay" : "P2P"));
                            return endPoint;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().log(java.util.logging.Level.SEVERE, "SG_SCAN Create direct -> caused exception with code ", ex);
        }

        return null;
    }

    /**
     * Accepts a device only when an HTTP status request on port 80 succeeds, device info can be
     * read on port 18811 and its registration id equals the given device id; every other case
     * returns null.
     */
    private GeneralInfo canConnectTo(DeviceId deviceId, InetSocketAddress iaddr) {
        PingManager.reset();
        String url = "http:/" + iaddr.getAddress() + ":80";
        ServiceStatusRequest2 statusRequest = new ServiceStatusRequest2(url);
        try {
            statusRequest.execute();
        } catch (Exception ex) {
            // the outcome is read from the response below
        }
        if (statusRequest.getResponse().isSuccess()) {
            GeneralInfo deviceInfo = getDeviceInfo(new InetSocketAddress(iaddr.getAddress(), 18811));
            if (deviceInfo != null) {
                if (deviceInfo.getRegistration_id().equals(deviceId.toString()))
                    return deviceInfo;
                else
                    return null;
            }
        }
        return null;
    }

    /**
     * Uses a 60000 ms (60 s) connect timeout and returns null on IOException or RoofException. The
     * capabilities connection is disposed on both paths. The infos interface, once created, is
     * disposed on both paths as well.
     */
    private GeneralInfo getDeviceInfo(InetSocketAddress address) {
        CapabilitiesJNI capabilitiesJNI = new CapabilitiesJNI();
        GeneralInfo generalInfo = null;
        try {
            capabilitiesJNI.connect(address, 60000);
            final InfosInterfaceJNI infosInterfaceJNI = new InfosInterfaceJNI();
            try {
                infosInterfaceJNI.initialize(capabilitiesJNI);
                generalInfo = infosInterfaceJNI.get_infos();
                AppLogger.getInstance().log(Level.INFO, generalInfo.getProduct());
            } finally {
                infosInterfaceJNI.disposeNative();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        }
        capabilitiesJNI.disposeNative();
        return generalInfo;
    }


    /**
     * Falls back to a fresh fetch when nothing is cached, without storing it in mLastDeviceList.
     * Only a matching entry whose friendly name differs is renamed, and the whole list is then
     * pushed back to the credentials client.
     */
    private boolean updateDeviceList(String deviceid, GeneralInfo generalInfo) {
        DeviceListResult deviceListResult = mLastDeviceList != null ? mLastDeviceList : getDeviceListInternal();
        if (deviceListResult != null) {
            for (DeviceItem item : deviceListResult.getDevices()) {
                if (item.getDeviceId().equals(deviceid)) {
                    if (!item.getFriendlyName().equals(generalInfo.getFriendly_name())) {
                        item.setFriendlyName(generalInfo.getFriendly_name());
                        updateDeviceList(deviceListResult);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The parameter shadows the field; true only when a client exists and setDeviceList returns
     * UCEC_NO_ERROR.
     */
    private boolean updateDeviceList(DeviceListResult mLastDeviceList) {
        if (mUserCredentialsClientJni != null && mUserCredentialsClientJni.setDeviceList(mLastDeviceList.getDevices()) == UserCredentialsErrorCode.UCEC_NO_ERROR)
            return true;
        return false;
    }

    /**
     * Clears isStarted directly rather than through super.stop, drops the remote connection
     * reference, tells the transfer manager it is disconnected and removes the clients.
     * loginStateByCode is kept.
     */
    private synchronized void stopOnJNIErrorInternal() {
        synchronized (mLock) {
            try {
                isStarted = false;
                RoofThreadManager.getInstance().reset();
                if (mRemoteConnectionJNI != null) {
                    mRemoteConnectionJNI = null;
                }
                ServiceLocator.get(BusinessManager.class).transferManager.setConnected(false);
                cleanUpClientAndCredentials();
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN WAN cumulus stopOnJNIErrorInternal error: ", e);
            }
        }
    }

    /**
     * Signs the request and nonce with the device certificate and the user's private key. Empty
     * input or a missing blob file sets loginStateByCode to CREDENTIAL_NOT_VALID, which also stops
     * device listing until the next login. Returns null on invalid input, a missing key or an
     * exception.
     */
    public synchronized byte[] getWebManagementSignature(String request, String nonce, byte[] deviceCertificate) {
        byte[] signature = null;
        try {
            if (deviceCertificate == null || deviceCertificate.length <= 0 || TextUtils.isEmpty(request) || TextUtils.isEmpty(nonce) || !hasLocalCredentials()) {
                loginStateByCode = UserCredentialsErrorCode.UCEC_CREDENTIAL_NOT_VALID;
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN UserCredentialsClientJni auto login invalid saved credentials status code: " + loginStateByCode);
            } else {
                byte[] privateKey = mUserCredentialsClientJni.getPrivateKey();
                if (privateKey != null) {
                    signature = UserCredentialsClientJNI.signWebManagementBlock(request, nonce, deviceCertificate, privateKey);
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, ex);
        }
        return signature;
    }

    /**
     * Devices from one native getDeviceList call with its status code. The item list is mutable,
     * and updateDeviceList renames items in it in place.
     */
    private class DeviceListResult {
        private ArrayList<DeviceItem> devices;
        private UserCredentialsErrorCode statusErrorCode;

        public DeviceListResult(ArrayList<DeviceItem> deviceItems, UserCredentialsErrorCode errorCode) {
            devices = deviceItems;
            statusErrorCode = errorCode;
        }

        public ArrayList<DeviceItem> getDevices() {
            return devices;
        }

        public UserCredentialsErrorCode getStatusErrorCode() {
            return statusErrorCode;
        }

        public void removeDevice(DeviceItem device) {
            devices.remove(device);
        }
    }

    /**
     * Result of connect(DeviceId): the HTTP address, the RPC port, the relay flag and device info
     * that may be null.
     */
    private class RemoteCommEndPointData {
        private InetSocketAddress address;
        private int rpcPort;
        private boolean isRelay;
        private GeneralInfo generalInfo;

        public RemoteCommEndPointData(InetSocketAddress address, int rpcPort, boolean isRelay, GeneralInfo generalInfo) {
            this.address = address;
            this.rpcPort = rpcPort;
            this.isRelay = isRelay;
            this.generalInfo = generalInfo;
        }

        public boolean isRelay() {
            return isRelay;
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        public int getRpcPort() {
            return rpcPort;
        }

        public GeneralInfo getGeneralInfo() {
            return generalInfo;
        }
    }
}
