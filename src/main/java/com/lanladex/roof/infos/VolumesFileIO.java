/*
 * Carries one volume's description: friendly name, protocol, root, a string parameter map, uri,
 * and total and used sizes as longs. Values pass through unchanged, and no field is computed from
 * another. The uri is not built from root or parameters here, and used_size is not checked against
 * total_size. The parameters map is stored and returned as the same reference, so changes made
 * through getParameters reach this object.
 */
package com.lanladex.roof.infos;

import java.util.Map;

/**
 * Used to define uri of a volume for file I/O purpose.
 * 
 *
 */
public class VolumesFileIO{

	private String friendlyName;
	private ProtocolFileIO protocol;
	private String root;
	private Map<String, String> parameters;
	private String uri;
	private long total_size;
	private long used_size;
	/**
	 * Leaves every reference null and both sizes at zero.
	 */
	public VolumesFileIO() {
		super();
	}
	public VolumesFileIO(String friendlyName, ProtocolFileIO protocol,
			String root, Map<String, String> parameters, String uri,
			long total_size, long used_size) {
		super();
		this.friendlyName = friendlyName;
		this.protocol = protocol;
		this.root = root;
		this.parameters = parameters;
		this.uri = uri;
		this.total_size = total_size;
		this.used_size = used_size;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public ProtocolFileIO getProtocol() {
		return protocol;
	}
	public void setProtocol(ProtocolFileIO protocol) {
		this.protocol = protocol;
	}
	public String getRoot() {
		return root;
	}
	public void setRoot(String root) {
		this.root = root;
	}
	public Map<String, String> getParameters() {
		return parameters;
	}
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public long getTotal_size() {
		return total_size;
	}
	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}
	public long getUsed_size() {
		return used_size;
	}
	public void setUsed_size(long used_size) {
		this.used_size = used_size;
	}

	
}
