/*
 * Exposes the capability com.lacie.system.infos.v2 as a Java wrapper whose calls go to native
 * methods. get_infos returns a GeneralInfo synchronously, while get_infosAsync passes a request id
 * and callback to native code and returns its int result unchanged.
 */
package com.lanladex.roof.infos;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

@Capability(value="com.lacie.system.infos.v2")
public class InfosInterfaceJNI extends AbstractInterface {

	public InfosInterfaceJNI() {
		// Outside Android the three libraries are loaded in this order; on Android this
		// constructor loads nothing.
		if(!ESystem.guess().equals(ESystem.ANDROID))
		{
			System.loadLibrary("CommonRoofLibLib");
			System.loadLibrary("ClientRoofLibLib");
			System.loadLibrary("RoofLibJNI");
		}
	}

	@Override
	protected native void init(long proxyId);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized native void disposeNative();

	public GeneralInfo get_infos() {
		return (get_infos_native());
	}

	public int get_infosAsync(int requestId, IAsyncCallback<GeneralInfo> __async_callback) {
		return (get_infos_nativeAsync(requestId, __async_callback));
	}
	protected native GeneralInfo get_infos_native();
	protected native int get_infos_nativeAsync(int requestId, Object __async_callback);

}
