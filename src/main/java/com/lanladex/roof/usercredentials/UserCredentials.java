/*
 * Static JNI bindings for account, invite, device-list, credential and key operations, plus a few
 * Java helpers layered on them. Most natives return an int, while any further results come back
 * through caller-supplied BaseTypeRespContainer, StringBuffer or ArrayList arguments, so the
 * caller creates those objects before the call and reads them afterwards. The key and certificate
 * natives return byte arrays, which the helpers wrap into ByteBuffer. sendInvite reads a
 * CapabilitiesJNI client's native pointer and makes the native call while holding that client's
 * lock.
 */
package com.lanladex.roof.usercredentials;

import com.lanladex.roof.capabilities.CapabilitiesJNI;
import com.selnobex.sdrive.sdk.usercredentials.DeviceItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class UserCredentials {

	public native static int acceptAnonymousInvite(String token,
			String lanladexId,
			byte[] password,
			String handle,
			boolean keepInvited);

	public native static int acceptNonAnonymousInvite(String token,
			String lanladexId,
			byte[] password,
			String handle,
			int credentialsVersion,
			boolean keepInvited);

	public native static byte[] blockCipher(byte[] clear, byte[] key);

	public native static byte[] blockDecipher(byte[] cipher, byte[] key);

	public native static void close();

	public native static int confirmAccount(byte[] challenge,
			byte[] authToken,
			String authDevice,
			boolean done);

	public native static int createAccount(String token,
			byte[] password,
			byte[] reqSalt,
			String handle,
			String deviceId);

	public native static String errorToString(int errCode);

	public native static byte[] generateAKeyAsArray(String userName);

	public native static byte[] generateCKeyAsArray(String lanladexId, boolean anonymous);

	public native static byte[] getCertificateAsArray(int gen);

	public native static int getCredentialsVersion(BaseTypeRespContainer<Integer> version);

	public native static int getDeviceList(byte[] password,
			ArrayList<DeviceItem> result,
			BaseTypeRespContainer<Boolean> noUpdate,
			BaseTypeRespContainer<Integer> version);

	public native static int getDeviceListVersion(BaseTypeRespContainer<Integer> version);

	public native static Invitation[] getInvitationList();

	public native static int getLocalesForUser(String username, StringBuffer locales);

	public native static int getNextInvite(BaseTypeRespContainer<Integer> version,
			StringBuffer requiredLocale,
			StringBuffer lanladexId,
			StringBuffer token);

	public native static String getOEMConfiguration();

	public native static byte[] getPrivateKeyAsArray(int gen);

	public native static int getVersion(BaseTypeRespContainer<Integer> major,
			BaseTypeRespContainer<Integer> minor,
			BaseTypeRespContainer<Integer> patch);

	public native static void initialize();

	public native static int readCredentials(String lanladex, byte[] password, byte[] reqSalt, BaseTypeRespContainer<Boolean> correct, BaseTypeRespContainer<Integer> version);

	/**
	 * Takes the raw native pointer directly; sendInvite is the public path to it and reads the
	 * pointer while holding the client's monitor.
	 */
	protected native static int sendInviteNative(long clientPointer,
			String locale,
			String mailAddress,
			String accessToken);

	/**
	 * These helpers only ever request generation 0. ByteBuffer.wrap shares the returned array
	 * rather than copying it, and a null array gives null instead of an exception.
	 */
	public static ByteBuffer getCertificate() {
		byte[] certificate = getCertificateAsArray(0);
		return certificate != null ? ByteBuffer.wrap(certificate) : null;
	}
	/**
	 * Same null-passing wrap as getCertificate, applied to the generation-0 private key.
	 */
	public static ByteBuffer getPrivateKey() {
		byte[] privateKey = getPrivateKeyAsArray(0);
		return privateKey != null ? ByteBuffer.wrap(privateKey) : null;
	}

	/**
	 * Locks the client object for the whole native call, so no other code that synchronizes on
	 * this client can run between reading the pointer and the call returning.
	 */
	public static int sendInvite(CapabilitiesJNI client, String locale,
			String mailAddress,
			String accessToken) {
		synchronized (client) {
			return sendInviteNative(client.getClientPointer(), locale, mailAddress, accessToken);
		}
	}

	/**
	 * deviceId and logged are passed straight through as the native lanladexId and anonymous
	 * arguments.
	 */
	public static ByteBuffer generateCKey(String deviceId, boolean logged) {
		// A null key array is returned as null rather than wrapped.
		byte[] cKey = generateCKeyAsArray(deviceId, logged);
		return cKey != null ? ByteBuffer.wrap(cKey) : null;
	}

	/**
	 * deviceId is passed as the native userName argument.
	 */
	public static ByteBuffer generateAKey(String deviceId) {
		byte[] aKey = generateAKeyAsArray(deviceId);
		return aKey != null ? ByteBuffer.wrap(aKey) : null;
	}

	public native static boolean setCertificate(byte[] certificate);
	public native static boolean setPrivateKey(byte[] certificate);

	public native static int sendPasswordHint(String lanladex);

	public native static int sendPasswordRecovery(String lanladex);

	public native static int setDeviceList(byte[] password,
			ArrayList<DeviceItem> deviceList,
			boolean redeem,
			int deviceListVersion);

	/**
	 * Unlike readCredentials and createAccount, this call takes its passwords as Strings rather
	 * than byte arrays.
	 */
	public native static int updateCredentials(String lanladexId, String oldPassword, String newPassword , String oldEmail , String newEmail);

}
