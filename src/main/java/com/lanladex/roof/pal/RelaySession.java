/*
 * Holds the host address, port and id of a session, all set together through init. When the host
 * name cannot be resolved the address stays null, which isInitialised then reports as false.
 */
package com.lanladex.roof.pal;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class RelaySession {

	InetAddress hostAddress;
	int hostPort;
	
	long sessionID;

	public void init(String hostNameString, int hostPort, long sessionID) {
		
		InetAddress addr;
		try {
			addr = InetAddress.getByName(hostNameString);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			addr = null;
		}
		
		hostAddress = addr;
		this.hostPort = hostPort;
		
		this.sessionID = sessionID;
	}

	
	public boolean isInitialised() {
		return hostAddress != null;
	}
	
	@Override
	public String toString() {
		// Joins the id, the address and the port, with " > " before the address and ":" before the
		// port.
		return "" + sessionID + " > " + hostAddress.toString() + ":" + hostPort;
	}

	
	public InetAddress getHostAddress() {
		return hostAddress;
	}

	public int getHostPort() {
		return hostPort;
	}

	public long getSessionID() {
		return sessionID;
	}
	
}
