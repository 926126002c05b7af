/*
 * Exposes one call, myShares, under a capability name. It forwards a ListInfo to native code
 * either synchronously, getting back a list of ShareAccessThrough, or asynchronously through a
 * callback, with the native method returning an int. The constructor loads three native libraries
 * in a fixed order unless ESystem.guess() reports Android.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability("com.lacie.nas_config.MyShares.v1")
public class MySharesJNI extends AbstractInterface
{
    public MySharesJNI() {

        if (!ESystem.guess().equals(ESystem.ANDROID)) {
            System.loadLibrary("CommonNASCommonLib");
            System.loadLibrary("ClientNASCommonLib");
            System.loadLibrary("NASCommonJNI");
        }
    }

    /**
     * Synchronized, so it cannot run at the same time as another synchronized method on this
     * instance.
     */
    @Override
    public synchronized native void disposeNative();

    @Override
    protected native void init(long instancePtr);

	protected native List<ShareAccessThrough> myShares_native(ListInfo listinfo);
	protected native int myShares_nativeAsync(int requestId, Object obj2, ListInfo listinfo);

	public List<ShareAccessThrough> myShares(ListInfo listinfo)
	{
		return myShares_native(listinfo);
	}

	/**
	 * Here the callback parameter is named obj2, but it plays the role that callback plays in the
	 * sibling interfaces.
	 */
	public int mySharesAsync(int requestId, IAsyncCallback<List<ShareAccessThrough>> obj2, ListInfo listinfo)
	{
		return myShares_nativeAsync(requestId, obj2, listinfo);
	}
}
