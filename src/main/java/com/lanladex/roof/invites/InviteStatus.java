/*
 * Pairs two boolean flags, hasLocalAccount and hasValidRemoteAccount, which InvitesInterfaceJNI
 * returns from its status and info-setting calls. The no-argument constructor leaves both false.
 * The setters overwrite the flags without any checks.
 */
package com.lanladex.roof.invites;

public class InviteStatus {

	private boolean hasLocalAccount;
	private boolean hasValidRemoteAccount;
	
	public InviteStatus() {
		super();
	}
	public InviteStatus(boolean hasLocalAccount, boolean hasValidRemoteAccount) {
		super();
		this.hasLocalAccount = hasLocalAccount;
		this.hasValidRemoteAccount = hasValidRemoteAccount;
	}
	public boolean getHasLocalAccount() {
		return hasLocalAccount;
	}
	public void setHasLocalAccount(boolean hasLocalAccount) {
		this.hasLocalAccount = hasLocalAccount;
	}
	public boolean getHasValidRemoteAccount() {
		return hasValidRemoteAccount;
	}
	public void setHasValidRemoteAccount(boolean hasValidRemoteAccount) {
		this.hasValidRemoteAccount = hasValidRemoteAccount;
	}
}
