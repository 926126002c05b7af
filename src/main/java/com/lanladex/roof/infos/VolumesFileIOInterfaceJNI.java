/*
 * Wraps the capability com.lacie.system.volumesfileio.v1 and forwards each call to a native
 * method. The constructor loads the native libraries except on Android. get_infos returns a List
 * of VolumesFileIO straight from native code. get_infosAsync hands a request id and a callback,
 * typed for that same list, to native code and returns the native int unchanged.
 */
package com.lanladex.roof.infos;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

/**
 * VolumesFileIO interface used to give to the remote client any file I/O related information.
 * 
 *
 */
@Capability(value="com.lacie.system.volumesfileio.v1")
public class VolumesFileIOInterfaceJNI extends AbstractInterface {

	public VolumesFileIOInterfaceJNI() {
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

	public List<VolumesFileIO> get_infos() {
		return (get_infos_native());
	}

	/**
	 * The callback is passed to native code as a plain Object, so its generic list type is not
	 * enforced on the native side.
	 */
	public int get_infosAsync(int requestId, IAsyncCallback<List<VolumesFileIO>> __async_callback) {
		return (get_infos_nativeAsync(requestId, __async_callback));
	}
	protected native List<VolumesFileIO> get_infos_native();
	protected native int get_infos_nativeAsync(int requestId, Object __async_callback);

}
