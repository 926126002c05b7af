/*
 * Exposes a registration capability with two operations, checking whether registration is done and
 * performing it, each offered as a blocking call and as an asynchronous call that hands a request
 * id and callback to native code.
 */
package com.lanladex.roof.nas_registration;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

@Capability("com.lacie.nas_config.nas_registration.v1")
public class NasRegistrationInterfaceJNI extends AbstractInterface {

	public NasRegistrationInterfaceJNI() {
		// Skipped on Android; elsewhere these loads must succeed before any native method here is
		// called, or the call fails to link.
		if (!ESystem.guess().equals(ESystem.ANDROID))
		{
			System.loadLibrary("CommonRoofLibLib");
			System.loadLibrary("ClientRoofLibLib");
			System.loadLibrary("RoofLibJNI");
		}
	}

	public boolean is_registration_done() {
		return is_registration_done_native();
	}

	public int is_registration_doneAsync(int requestId,
			IAsyncCallback<Boolean> callbackProvider) {
		return is_registration_done_nativeAsync(requestId, callbackProvider);
	}

	public void do_register() {
		do_register_native();
	}

	/**
	 * The Void callback can carry only completion or failure, since do_register returns nothing.
	 */
	public int do_registerAsync(int requestId,
			IAsyncCallback<Void> callbackProvider) {
		return do_register_nativeAsync(requestId, callbackProvider);
	}

	@Override
	public synchronized native void disposeNative();

	@Override
	protected native void init(long clientPointer);

	protected native boolean is_registration_done_native();

	protected native int is_registration_done_nativeAsync(int requestId,
			Object callbackProvider);

	protected native void do_register_native();

	protected native int do_register_nativeAsync(int requestId,
			Object callbackProvider);
}
