/*
 * Wraps a native user-credentials client behind Java methods that turn native integer results into
 * the error enums of this package. Most public methods are thin synchronized wrappers over a
 * private native twin, so only one call on a given client object runs at a time. The constructor
 * calls init ahead of everything else, and the Android ID it captures is sent along with
 * credentials data in both directions. Invite handling pairs getNextInvite, which fills an Invite
 * from native output holders, with acceptNonAnonymousInvite, which sends those same fields back to
 * native code.
 */
package com.selnobex.sdrive.sdk.usercredentials;

import android.content.Context;
import android.provider.Settings;

import com.selnobex.sdrive.sdk.datastructures.IntResult;
import com.selnobex.sdrive.sdk.datastructures.StringResult;
import com.lanladex.roof.capabilities.CapabilitiesJNI;

import java.util.ArrayList;

public class UserCredentialsClientJNI {

    /**
     * Passed to native code along with the user credentials data
     */
    private String androidId;

    /**
     * Native client pointer
     */
    private long clientPointer;

    /**
     * Called first in the constructor, ahead of every other method on the new object.
     */
    protected synchronized native void init();

    /**
     * Dispose the native client
     */
    public synchronized native void disposeNavive();

    public UserCredentialsClientJNI(Context ctx) {
        init();
        // The Android ID is fetched once here and reused by getUserCredentialsData and
        // setUserCredentialsData, so both directions of that exchange send the same value for the
        // lifetime of this object.
        this.androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public synchronized UserCredentialsErrorCode readCredentials(String emailRead, String pwdRead) {
        return UserCredentialsErrorCode.fromCode(
                readCredentialsNative(emailRead, pwdRead));
    }

    public synchronized UserCredentialsErrorCode readCredentials(String emailRead) {
        // Same native call as the two-argument form, with the literal "NO-PWD" in the password
        // slot; the int result goes through UserCredentialsErrorCode.fromCode, which maps any code
        // not in that enum to UCEC_UNKNOW_ERROR.
        return UserCredentialsErrorCode.fromCode(
                readCredentialsNative(emailRead, "NO-PWD"));
    }

    private synchronized native int readCredentialsNative(String emailRead, String pwdRead);

    public synchronized UserCredentialsErrorCode createAccount(String mail, String password,
            String friendlyname, boolean subscribeNewsletter) {
        // Delegates to the five-argument overload with the hint "NO HINT", so both overloads share
        // one native path and one error mapping.
        return createAccount(mail, password, "NO HINT", friendlyname, subscribeNewsletter);
    }

    public synchronized UserCredentialsErrorCode createAccount(String mail, String password,
            String hint, String friendlyname, boolean subscribeNewsletter) {

        return UserCredentialsErrorCode.fromCode(
                createAccountNative(mail, password, hint, friendlyname, subscribeNewsletter));
    }

    private synchronized native int createAccountNative(String mail,
            String password, String hint, String friendlyname,
            boolean subscribeNewsletter);

    public synchronized UserCredentialsErrorCode confirmAccount(String hash) {
        return UserCredentialsErrorCode.fromCode(confirmAccountNative(hash));
    }
    private synchronized native int confirmAccountNative(String hash);

    public synchronized UserCredentialsErrorCode getLocale(StringResult locale,
            UserCredentialsAccessType access) {
        // The access type reaches native code as its ordinal, ASK_SERVER as 0 and LOCAL_CACHE as
        // 1, so reordering UserCredentialsAccessType changes what native code receives. The locale
        // comes back through the StringResult holder, not the return value.
        return UserCredentialsErrorCode.fromCode(getLocaleNative(locale, access.ordinal()));
    }

    private synchronized native int getLocaleNative(StringResult locale, int access);

    public synchronized native String getUserEmail();

    /**
     * Passes the caller's list straight to native code and returns only the mapped error code;
     * what the list holds afterwards is decided natively.
     */
    public synchronized UserCredentialsErrorCode getDeviceList(ArrayList<DeviceItem> deviceList) {
        return UserCredentialsErrorCode.fromCode(getDeviceListNative(deviceList));
    }

    private synchronized native int getDeviceListNative(ArrayList<DeviceItem> deviceList);

    public synchronized UserCredentialsErrorCode setDeviceList(ArrayList<DeviceItem> deviceList) {
        return UserCredentialsErrorCode.fromCode(setDeviceListNative(deviceList));
    }

    private synchronized native int setDeviceListNative(ArrayList<DeviceItem> deviceList);

    public synchronized byte[] getUserCredentialsData() {
        // Adds the Android ID captured at construction, the same value setUserCredentialsData
        // sends.
        return getUserCredentialsDataNative(androidId);
    }

    public synchronized native byte[] getUserCredentialsDataNative(String androidId);

    public synchronized UserCredentialsErrorCode setUserCredentialsData(String hash, byte[] data) {
        return UserCredentialsErrorCode.fromCode(
                setUserCredentialsDataNative(hash, data, androidId));
    }

    private synchronized native int setUserCredentialsDataNative(String hash, byte[] data,
            String androidId);

    public synchronized UserCredentialsErrorCode sendPasswordRecovery(String email) {
        return UserCredentialsErrorCode.fromCode(sendPasswordRecoveryNative(email));
    }

    private synchronized native int sendPasswordRecoveryNative(String email);

    public synchronized native byte[] getPrivateKey();

    public synchronized native byte[] getCertificate();

    /**
     * Check if there is any pending invite to be processed for the user.
     *
     * @param invite is filled with the details of the next invite when the result is
     * SIRC_NO_ERROR or SIRC_INVITER_CERTIFIED_WITH_OLD_NAS
     *
     * @return the error code of the request, SIRC_UNKNOWN_ERROR if invite is null
     */
    public synchronized InviteErrorCode getNextInvite(Invite invite) {

        if (invite == null) {
            return InviteErrorCode.SIRC_UNKNOWN_ERROR;
        }

        // Fresh holders receive the native outputs and are copied into invite only after the code
        // is checked, so a failed read leaves invite exactly as the caller passed it.
        IntResult id = new IntResult();
        StringResult inviterName = new StringResult();
        StringResult deviceName = new StringResult();
        StringResult deviceId = new StringResult();
        int ec = getNextInvite(id, inviterName, deviceName, deviceId);

        // For example, code 5, SIRC_INVITER_NOT_CERTIFIED, means an invite was read, yet it leaves
        // invite untouched, because only codes 0 and 9 pass this check.
        if (ec == InviteErrorCode.SIRC_NO_ERROR.getCode() || ec == InviteErrorCode.SIRC_INVITER_CERTIFIED_WITH_OLD_NAS.getCode()) {

            invite.setId(id.getData());
            invite.setInviterName(inviterName.getData());
            invite.setDeviceName(deviceName.getData());
            invite.setDeviceId(deviceId.getData());
        }

        return InviteErrorCode.fromCode(ec);
    }

    /**
     * Send an invitation
     * @param destinationEmail
     * @param destinationDeviceId
     * @param defaultVolumeId
     * @return native result, Integer.MAX_VALUE if capabilitiesJNI is null
     */
    public synchronized int sendInvite(CapabilitiesJNI capabilitiesJNI, String destinationEmail, String destinationDeviceId, String defaultVolumeId) {
        if (capabilitiesJNI != null) {
            // The synchronized method already holds this client's monitor and then takes
            // capabilitiesJNI's, so no other code synchronized on capabilitiesJNI runs while its
            // client pointer is in use natively.
            synchronized (capabilitiesJNI) {
                return sendInviteNative(capabilitiesJNI.getClientPointer(), destinationEmail, destinationDeviceId, defaultVolumeId);
            }
        }
        return Integer.MAX_VALUE;
    }

    private synchronized native int sendInviteNative(long siPointer, String destinationEmail, String destinationDeviceId, String defaultVolumeId);

    private synchronized native int getNextInvite(IntResult id, StringResult inviterName, StringResult deviceName, StringResult deviceId);

    /**
     * Process an anonymous invitation
     * @param invitationPassword Invitation password
     * @param passwordHint Hint
     * @param createNonAnonymousInvitation Flag for creating a non anonymous invitation
     * @return
     */
    public synchronized ProcessInviteErrorCode acceptAnonymousInvite(String invitationPassword, String passwordHint, boolean createNonAnonymousInvitation) {
        int ec = acceptAnonymousInvite_native(invitationPassword, passwordHint, createNonAnonymousInvitation);
        return ProcessInviteErrorCode.fromCode(ec);
    }

    private synchronized native int acceptAnonymousInvite_native(String invitationPassword, String passwordHint, boolean createNonAnonymousInvitation);

    /**
     * Process a non anonymous invitation
     * @param invite Invite object
     * @param currentPassword User password
     * @param activate Should we activate this invitation
     * @return
     */
    public synchronized ProcessInviteErrorCode acceptNonAnonymousInvite(Invite invite, String currentPassword, boolean activate) {
        // Without an invite there is no id, device id or device name to send, so the call stops
        // with PIEC_UNKNOWN_ERROR and native code is never reached.
        if (invite == null) {
            return ProcessInviteErrorCode.PIEC_UNKNOWN_ERROR;
        }

        // Reorders the Invite's fields into the native argument list: password, device id, invite
        // id, device name, then the activate flag; codes outside ProcessInviteErrorCode come back
        // as PIEC_UNKNOWN_ERROR.
        int ec = acceptNonAnonymousInvite(currentPassword, invite.getDeviceId(), invite.getId(), invite.getDeviceName(), activate);
        return ProcessInviteErrorCode.fromCode(ec);
    }

    private synchronized native int acceptNonAnonymousInvite(String currentPassword, String deviceId, int inviteId, String deviceName, boolean activate);

    /**
     * Static synchronized, so it locks the class object rather than any client instance and can
     * run while an instance method is in progress on another thread.
     */
    public static synchronized byte[] signWebManagementBlock(String domainName, String customerId, byte[] data, byte[]newCertificate) {
        return signWebManagementBlockNative(domainName, customerId, data, newCertificate);
    }

    private static synchronized native byte[] signWebManagementBlockNative(String domainName, String customerId, byte[] data ,byte[]newCertificate);

}
