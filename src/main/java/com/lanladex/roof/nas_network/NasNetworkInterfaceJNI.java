/*
 * Exposes a network-interface listing capability to Java by forwarding each call to a native
 * method, either blocking for the list or starting an asynchronous request whose result reaches
 * the given callback.
 */
package com.lanladex.roof.nas_network;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability("com.lacie.nas_config.Network.v1")
public class NasNetworkInterfaceJNI extends AbstractInterface {

	public NasNetworkInterfaceJNI() {
		// Skipped on Android; elsewhere these loads must succeed before any native method here is
		// called, or the call fails to link.
		if (!ESystem.guess().equals(ESystem.ANDROID))
		{
			System.loadLibrary("CommonRoofLibLib");
			System.loadLibrary("ClientRoofLibLib");
			System.loadLibrary("RoofLibJNI");
		}
	}


	public List<NetworkInterface> get_network_interfaces() {
		return get_network_interfaces_native();
	}

	/**
	 * Returns the native int result at once; the list arrives later through callbackProvider.
	 */
	public int get_network_interfacesAsync(int requestId,
			IAsyncCallback<List<NetworkInterface>> callbackProvider) {
		return get_network_interfaces_nativeAsync(requestId, callbackProvider);
	}

	@Override
	public synchronized native void disposeNative();

	@Override
	protected native void init(long clientPointer);

	protected native List<NetworkInterface> get_network_interfaces_native();

	protected native int get_network_interfaces_nativeAsync(int requestId,
			Object callbackProvider);


}
