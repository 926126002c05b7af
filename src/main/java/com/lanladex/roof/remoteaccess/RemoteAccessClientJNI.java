package com.lanladex.roof.remoteaccess;

import com.lanladex.common.tools.ESystem;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Java side of the native remote access client. All native calls are synchronized on this
 * instance, so one thread at a time uses the native client.
 */
public class RemoteAccessClientJNI {

	/**
	 * Never assigned in Java; only the native side reads or writes it.
	 */
	private long clientPointer;
	private IConnectionListener connectionListener;

	/**
	 * Loads the native libraries (except on Android) and initializes the native client.
	 * @param ownCertificate data handed to the native initialization
	 */
	public RemoteAccessClientJNI(byte[] ownCertificate) {
		ESystem system = ESystem.guess();
		// On Android nothing is loaded here, but init still runs.
		if (!system.equals(ESystem.ANDROID)) {
			if (system.equals(ESystem.WINDOWS)) {
				System.loadLibrary("glib-2-vs9");
				System.loadLibrary("gthread-2-vs9");
				System.loadLibrary("libeay32");
			} else if (system.equals(ESystem.OSX)) {
				System.loadLibrary("iconv.2");
				System.loadLibrary("intl.8");
				System.loadLibrary("glib-2.0.0");
				System.loadLibrary("gthread-2.0.0");
			}
			// Keep this order: each library is loaded before the ones listed after it, and the JNI
			// bridge comes last.
			System.loadLibrary("bwPAL_impl");
			System.loadLibrary("bwSerialize");
			System.loadLibrary("bwWhiteList_impl");
			System.loadLibrary("LanladexServersCommon");
			System.loadLibrary("bwMuxer");
			System.loadLibrary("bwLanladexID");
			System.loadLibrary("bwDeviceIdentification");
			System.loadLibrary("bwGenericID_impl");
			System.loadLibrary("bwMMI_impl");
			System.loadLibrary("bwCryptoToolbox");
			System.loadLibrary("bwCryptoToolboxImpl");
			System.loadLibrary("bwClientServerBase");
			System.loadLibrary("bwRemoteAccessClient");
			System.loadLibrary("RemoteAccessClientJNI");
		}
		init(ownCertificate);
	}

	public void setConnectionListener(IConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	// NOTE this is called from the native code
	private void connectionError(int errorCode) {
		if(connectionListener != null){
			connectionListener.connectionError(new RemoteAccessException(errorCode));			
		}
	}

	/**
	 * Maps a remote port to a local localhost socket address.
	 * @param remotePort the remote port to be mapped
	 * @return the local localhost address to access the service
	 * @throws RemoteAccessException
	 */
	public SocketAddress mapRemotePortToLocalhost(int remotePort) throws RemoteAccessException {
		int portNumber = mapRemotePortToLocalPort(remotePort);
		// A native result of 0 means no local port was mapped; the exception then carries code 0.
		if(portNumber == 0)
			throw new RemoteAccessException(0/*TODO set proper error code*/);
		return new InetSocketAddress("127.0.0.1", portNumber);
	}

	/**
	 * Removes a remote mapping by its localhost address (see mapRemotePortToLocalhost)
	 * @param socketAddress the socket to be removed
	 * @return true if the mapping removal has been successfully
	 */
	public boolean unmapRemotePortMapping(SocketAddress socketAddress) {
		// Only addresses returned by mapRemotePortToLocalhost are expected; any other
		// SocketAddress type fails this cast. Only the port is used.
		InetSocketAddress addressWithPort = (InetSocketAddress) socketAddress;
		return unmapRemotePortFromLocalPort(addressWithPort.getPort());
	}

	private synchronized native void init(byte[] ownCertificateData);

	public synchronized native int connect(InetAddress host, int port, int identifyTimeoutMs, byte[] targetCertificateData);

    public synchronized native int connectRelayed(InetAddress hostBestEffort, int port, long relaySessionId, int identifyTimeoutMs, byte[] targetCertificateData);

	public synchronized native boolean isConnected();

	public synchronized native int mapRemotePortToLocalPort(int remotePort);

	public synchronized native boolean unmapRemotePortFromLocalPort(int localPort);

	public void dispose() {
		disposeNative();
	}

	private synchronized native void disposeNative();

	public Error getError(int no) {
		// The last constant is never indexed directly. For example, 5 gives Timeout, while 6 or -1
		// give UNKNOWN.
		if (no < 0 || no >= Error.values().length - 1) {
			return Error.UNKNOWN;
		} else {
			return Error.values()[no];
		}
	}

	public static enum Error {
		NoError, InvalidHostOrPort, PrivateKeyError, CertificateError, Failed, Timeout, UNKNOWN
	}
}
