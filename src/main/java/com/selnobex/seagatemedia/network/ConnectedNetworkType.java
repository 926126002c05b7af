/*
 * Lists the kinds of network connection: none, mobile or Wi-Fi.
 */
package com.selnobex.seagatemedia.network;

public enum ConnectedNetworkType {
	None,
	Mobile,
	Wifi
}
