/*
 * Mutable holder linking one share, by id and name, to an Access value;
 * list_shares_accessed_by_group and the direct-mapping share listing return lists of it.
 */
package com.lanladex.roof.nas_config;

public class ShareAccess
{
	public ShareAccess() {}

	public ShareAccess(Access access, int share_id, String share_name)
	{
		this.access = access;
		this.share_id = share_id;
		this.share_name = share_name;
	}

	private Access access;
	private int share_id;
	private String share_name;

	public Access getAccess() { return access; }
	public int getShare_id() { return share_id; }
	public String getShare_name() { return share_name; }
	public void setAccess(Access access) { this.access = access; }
	public void setShare_id(int share_id) { this.share_id = share_id; }
	public void setShare_name(String share_name) { this.share_name = share_name; }
}
