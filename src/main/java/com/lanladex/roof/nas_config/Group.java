/*
 * Mutable bean describing one group: id, name, comment, enabled and domain-group flags, and a
 * domain string. It is filled either through the six-argument constructor or through the no-arg
 * constructor plus setters. Accessors keep the snake_case field names, e.g. getIs_domain_group.
 */
package com.lanladex.roof.nas_config;

public class Group
{
	/**
	 * Leaves id 0, both flags false and all three strings null until the setters are called.
	 */
	public Group() {}

	public Group(int id, String name, String comment, boolean is_domain_group,
			boolean enabled, String domain)
	{
		this.id = id;
		this.name = name;
		this.comment = comment;
		this.is_domain_group = is_domain_group;
		this.enabled = enabled;
		this.domain = domain;
	}

	private int id;
	private String name;
	private String comment;
	private boolean is_domain_group;
	private boolean enabled;
	private String domain;

	public String getComment() { return comment; }
	public String getDomain() { return domain; }
	public boolean getEnabled() { return enabled; }
	public int getId() { return id; }
	public boolean getIs_domain_group() {	return is_domain_group; }
	public String getName() { return name; }
	public void setComment(String comment) { this.comment = comment; }
	public void setDomain(String domain) { this.domain = domain; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setId(int id) { this.id = id; }
	public void setIs_domain_group(boolean is_domain_group) { this.is_domain_group = is_domain_group; }
	public void setName(String name) { this.name = name; }
}
