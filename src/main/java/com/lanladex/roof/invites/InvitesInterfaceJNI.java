/*
 * Wraps the capability com.lacie.nas_config.invites.v1 as pairs of methods. Each public
 * synchronous method passes its arguments unchanged to a native counterpart and returns that
 * counterpart's result. Each Async variant adds a request id and a typed callback, then returns
 * the native int. The public methods do no checks of their own, so null strings or buffers reach
 * native code as they are. The constructor loads the native libraries outside Android, and init
 * and disposeNative are native overrides of AbstractInterface.
 */
package com.lanladex.roof.invites;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.nio.ByteBuffer;

/**
 * Invites related interface.
 * 
 *
 */
@Capability(value="com.lacie.nas_config.invites.v1")
public class InvitesInterfaceJNI extends AbstractInterface {

	public InvitesInterfaceJNI() {
		if(!ESystem.guess().equals(ESystem.ANDROID))
		{
			System.loadLibrary("CommonRoofLibLib");
			System.loadLibrary("ClientRoofLibLib");
			System.loadLibrary("RoofLibJNI");
		}
	}

	@Override
	protected native void init(long proxyId);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized native void disposeNative();

	/**
	 * Passes remote_id, access_token and the public_key buffer to native code and returns nothing;
	 * it takes the same arguments as invite_user minus level.
	 */
	public void invite(String remote_id, String access_token, ByteBuffer public_key) {
		invite_native(remote_id, access_token, public_key);
	}

	/**
	 * The callback is typed Void because invite returns nothing; the int returned is whatever
	 * invite_nativeAsync gives back for this requestId.
	 */
	public int inviteAsync(int requestId, IAsyncCallback<Void> __async_callback, String remote_id, String access_token, ByteBuffer public_key) {
		return (invite_nativeAsync(requestId, __async_callback, remote_id, access_token, public_key));
	}
	protected native void invite_native(String remote_id, String access_token, ByteBuffer public_key);
	protected native int invite_nativeAsync(int requestId, Object __async_callback, String remote_id, String access_token, ByteBuffer public_key);

	/**
	 * Like invite, but adds an int level that is forwarded with no range check.
	 */
	public void invite_user(String remote_id, String access_token, ByteBuffer public_key, int level) {
		invite_user_native(remote_id, access_token, public_key, level);
	}

	public int invite_userAsync(int requestId, IAsyncCallback<Void> __async_callback, String remote_id, String access_token, ByteBuffer public_key, int level) {
		return (invite_user_nativeAsync(requestId, __async_callback, remote_id, access_token, public_key, level));
	}
	protected native void invite_user_native(String remote_id, String access_token, ByteBuffer public_key, int level);
	protected native int invite_user_nativeAsync(int requestId, Object __async_callback, String remote_id, String access_token, ByteBuffer public_key, int level);

	/**
	 * Only the accepted flag is passed; no invite identifier or user id goes with it.
	 */
	public void validate_invite(boolean accepted) {
		validate_invite_native(accepted);
	}

	public int validate_inviteAsync(int requestId, IAsyncCallback<Void> __async_callback, boolean accepted) {
		return (validate_invite_nativeAsync(requestId, __async_callback, accepted));
	}
	protected native void validate_invite_native(boolean accepted);
	protected native int validate_invite_nativeAsync(int requestId, Object __async_callback, boolean accepted);

	/**
	 * Takes no caller arguments and returns the InviteStatus built by native code.
	 */
	public InviteStatus inviteStatus() {
		return (inviteStatus_native());
	}

	public int inviteStatusAsync(int requestId, IAsyncCallback<InviteStatus> __async_callback) {
		return (inviteStatus_nativeAsync(requestId, __async_callback));
	}
	protected native InviteStatus inviteStatus_native();
	protected native int inviteStatus_nativeAsync(int requestId, Object __async_callback);

	/**
	 * Sends display_name and login and returns an InviteStatus from native code, so a caller can
	 * read both flags after the update without a separate inviteStatus call.
	 */
	public InviteStatus setLocalInfos(String display_name, String login) {
		return (setLocalInfos_native(display_name, login));
	}

	/**
	 * The callback receives an InviteStatus, matching the synchronous return type.
	 */
	public int setLocalInfosAsync(int requestId, IAsyncCallback<InviteStatus> __async_callback, String display_name, String login) {
		return (setLocalInfos_nativeAsync(requestId, __async_callback, display_name, login));
	}
	protected native InviteStatus setLocalInfos_native(String display_name, String login);
	protected native int setLocalInfos_nativeAsync(int requestId, Object __async_callback, String display_name, String login);

	/**
	 * Like setLocalInfos but takes an int id and an email in place of login, and also returns an
	 * InviteStatus.
	 */
	public InviteStatus setRemoteInfos(int id, String display_name, String email) {
		return (setRemoteInfos_native(id, display_name, email));
	}

	public int setRemoteInfosAsync(int requestId, IAsyncCallback<InviteStatus> __async_callback, int id, String display_name, String email) {
		return (setRemoteInfos_nativeAsync(requestId, __async_callback, id, display_name, email));
	}
	protected native InviteStatus setRemoteInfos_native(int id, String display_name, String email);
	protected native int setRemoteInfos_nativeAsync(int requestId, Object __async_callback, int id, String display_name, String email);

}
