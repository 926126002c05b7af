package com.lanladex.roof.capabilities;

import com.lanladex.roof.rpc.IAsyncCallback;

/**
 * Abstract interface which resides on a remote server
 * <p>
 * All classes which shall implements an interface of a server have to inherit this class.
 */
public abstract class AbstractInterface {

    protected long interfacePointer;
    private CapabilitiesJNI capabilities;

    /**
     * disposes the native interface object.
     */
    public abstract void disposeNative();

    /**
     * initializes the native interface object.
     *
     * @param clientPointer Native pointer of the client
     */
    protected abstract void init(long clientPointer);

    /**
     * Creates and initializes the native interface object.
     *
     * @param client Java wrapper of the native client
     */
    public void initialize(CapabilitiesJNI client) {
        // Holds the client's monitor, which its synchronized native methods also take, so init
        // cannot overlap them. The client is stored only after init returns without throwing.
        synchronized (client) {
            this.init(client.getClientPointer());
            this.capabilities = client;
        }
    }

    /**
     * Accessor for the Java wrapper of the native client
     *
     * @return The Java wrapper of the native client
     */
    public CapabilitiesJNI getRpcClient() {
        return this.capabilities;
    }

    /**
     * Callback invoked from the native code.
     *
     * @param callId   ID of the callback
     * @param callback the callback object
     * @param value    returned value
     */
    public static <V> void asyncCallback(int callId, Object callback, V value) {
        // A null callback, or one that is not an IAsyncCallback, is ignored. The cast is
        // unchecked, so a value of the wrong type surfaces only inside callReturned.
        if (callback instanceof IAsyncCallback<?>) {
            ((IAsyncCallback<V>) callback).callReturned(callId, value);
        }
    }

}
