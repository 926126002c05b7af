/*
 * Mutable record tying a Share to an Access level and to the Through route it applies by; every
 * field stays null when the no-arg constructor is used.
 */
package com.lanladex.roof.nas_config;

public class ShareAccessThrough {
	private Through through;
	private Access access;
	private Share share;

	public ShareAccessThrough() {}

	public ShareAccessThrough(Through through, Access access, Share share) {
		this.through = through;
		this.access = access;
		this.share = share;
	}

	public Through getThrough() {
		return through;
	}

	public void setThrough(Through through) {
		this.through = through;
	}

	public Access getAccess() {
		return access;
	}

	public void setAccess(Access access) {
		this.access = access;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

}
