/*
 * Wraps a native client that opens relayed or direct sessions to a device, with native code
 * filling a fresh RelaySession and returning a status. The constructor resolves a fixed relay
 * server address and port and passes them to native init; destroyIt disposes the native side and
 * then zeroes clientPointer.
 */
package com.lanladex.roof.pal;

import com.lanladex.device.DeviceId;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeviceClientJNI {
	protected long clientPointer;
	
	static final String NORM_RELAY_SERVER_IP = "203.0.113.10";
	
	static final int NORM_RELAY_SERVER_PORT = 50050;
	
	/**
	 * Throws UnknownHostException if the fixed address cannot be resolved, in which case native
	 * init never runs.
	 */
	public DeviceClientJNI() throws UnknownHostException {
		
		relayServerAdd = InetAddress.getByName(NORM_RELAY_SERVER_IP);	
		relayServerPort = NORM_RELAY_SERVER_PORT;
		
		init(relayServerAdd, relayServerPort);
	}
	
	InetAddress relayServerAdd;
	int relayServerPort;

	public void destroyIt() {
		disposeNative();
		
		clientPointer = 0;
	}
		
	public RelaySession createRelay(DeviceId deviceId) {

		RelaySession sess = new RelaySession();
		
		int res = createRelaySession(deviceId, sess);
		
		// Any nonzero status, such as -1 or 3, becomes an unchecked exception whose message
		// carries that number.
		if (res != 0)
			throw new RuntimeException("create relay session failed: " + res);
			
		return sess;
	}

	public RelaySession createDirect(DeviceId deviceId) {

		RelaySession sess = new RelaySession();
		
		int res = createDirectSession(deviceId, sess);
		
		if (res != 0)
			throw new RuntimeException("create direct session failed: " + res);
			
		return sess;
	}
	
	
	// private functions
	
	private native void init(InetAddress relayServerAddress, int relayServerPort);
	private native void disposeNative();
	
	private native int createRelaySession(DeviceId deviceId, RelaySession outSession);
	private native int createDirectSession(DeviceId deviceId, RelaySession outSession);

}
