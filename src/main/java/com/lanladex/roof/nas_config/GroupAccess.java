/*
 * Mutable holder linking one group, by id and name, to an Access value; list_groups_accessing in
 * SharesAccessManagementInterfaceJNI returns lists of it.
 */
package com.lanladex.roof.nas_config;

public class GroupAccess
{
	public GroupAccess() {}

	public GroupAccess(Access access, int group_id, String group_name)
	{
		this.access = access;
		this.group_id = group_id;
		this.group_name = group_name;
	}

	private Access access;
	private int group_id;
	private String group_name;

	public Access getAccess() { return access; }
	public int getGroup_id() { return group_id; }
	public String getGroup_name() { return group_name; }
	public void setAccess(Access access) { this.access = access;	}
	public void setGroup_id(int group_id) { this.group_id = group_id; }
	public void setGroup_name(String group_name) { this.group_name = group_name; }
}
