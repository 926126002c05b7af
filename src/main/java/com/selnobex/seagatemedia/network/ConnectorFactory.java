/*
 * Hands out a fresh, uninitialised ApacheConnector on each call, so callers must call init before
 * use.
 */
package com.selnobex.seagatemedia.network;

public class ConnectorFactory {
	
	public static Connector getDefault() {
		return new ApacheConnector();
	}
}
