/*
 * Wraps a discovered Device2 with connection state. The name and host are copied from the device
 * once, at construction, while the authenticated flag is set later by callers. The host comes from
 * parsing the device URL, and staleness is either passed in or derived by comparing lastSeen with
 * a threshold. getConnectionType classifies the link from the device kind and, for non-UPnP
 * devices, from the current network type, which it reads through ServiceLocator on every call.
 */
package com.selnobex.seagatemedia.uicommon.args;

import android.text.TextUtils;

import com.selnobex.seagatemedia.network.NetworkType;

import java.io.Serializable;
import java.net.URI;

public class Connection2 implements Serializable {

	private Device2 device;
	private String name;
	private boolean isSecure;
	private boolean isAuthenticated;
	private boolean isStale;
	private String host;
	private long lastSeen;

	/**
	 * Every constructor calls device.getName(), so device must be non-null; here isStale stays
	 * false and lastSeen stays 0.
	 */
	public Connection2(Device2 device, boolean isSecure) {
		this.device = device;
		this.name = device.getName();
		this.isSecure = isSecure;
		this.host = parseHost();
	}

	public Connection2(Device2 device, boolean isSecure, boolean isStale) {
		this.device = device;
		this.name = device.getName();
		this.isSecure = isSecure;
		this.isStale = isStale;
		this.host = parseHost();
	}

	/**
	 * Stale only when lastSeen is strictly greater than staleTime: lastSeen 120000 with staleTime
	 * 60000 gives stale, and equal values do not.
	 */
	public Connection2(Device2 device, boolean isSecure, long lastSeen, long staleTime) {
		this.device = device;
		this.name = device.getName();
		this.isSecure = isSecure;
		this.lastSeen = lastSeen;
		this.isStale = (lastSeen > staleTime);
		this.host = parseHost();
	}

	/**
	 * Returns null when the device is null, its URL is empty or the URL fails to parse as a URI;
	 * otherwise it returns only the URI host, without scheme, port or path.
	 */
	private String parseHost() {
		String host = null;
		if (device != null && !TextUtils.isEmpty(device.getUrl())) {
			try {
				URI uri = new URI(device.getUrl());
				host = uri.getHost();
			} catch (Exception ignored) {
				// don't care
			}
		}

		return host;
	}

	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	public boolean isSecure() {
		return isSecure;
	}

	public String getName() {
		return name;
	}

	public boolean isStale() {
		return isStale;
	}

	public boolean isManuallyAdded() {
		return device instanceof com.selnobex.seagatemedia.uicommon.args.UPnPDevice &&
				((com.selnobex.seagatemedia.uicommon.args.UPnPDevice) device).isManualAdded();
	}

	public String getHost() {
		return host;
	}

	public Device2 getDevice() {
		return device;
	}

	/**
	 * A UPnP device is Local when it is flagged as a local NAS or Cumulus, and Wireless otherwise;
	 * any other device is Cellular on a mobile network and Remote on every other network type.
	 */
	public com.selnobex.seagatemedia.uicommon.display.ConnectionType2 getConnectionType() {
		if (device instanceof com.selnobex.seagatemedia.uicommon.args.UPnPDevice) {
			final com.selnobex.seagatemedia.uicommon.args.UPnPDevice upnpDevice = (com.selnobex.seagatemedia.uicommon.args.UPnPDevice) device;
			return (upnpDevice.isLocalNas() || upnpDevice.isLocalCumulus()) ? com.selnobex.seagatemedia.uicommon.display.ConnectionType2.Local : com.selnobex.seagatemedia.uicommon.display.ConnectionType2.Wireless;
		} else {
			final com.selnobex.seagatemedia.business.BusinessManager businessManager = 
					com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class);
			final NetworkType networkType = businessManager.networkMonitor.getNetworkType();
			com.selnobex.seagatemedia.uicommon.display.ConnectionType2 connectionType = (networkType == NetworkType.Mobile) ? com.selnobex.seagatemedia.uicommon.display.ConnectionType2.Cellular : com.selnobex.seagatemedia.uicommon.display.ConnectionType2.Remote;
			return connectionType;
		}
	}
}
