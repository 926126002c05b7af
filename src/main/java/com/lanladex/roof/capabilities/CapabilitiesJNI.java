/*
 * Wraps a native RPC client: the constructor loads the native libraries for the detected OS,
 * connect passes a host and port to the native init, and the other native methods then act on that
 * client. All native methods are synchronized on the instance, so they run one at a time and also
 * serialize with AbstractInterface.initialize, which locks this same object while it reads the
 * client pointer and calls its own init.
 */
package com.lanladex.roof.capabilities;

import com.lanladex.common.tools.ESystem;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * JNI adaptor to client native library
 */
public class CapabilitiesJNI {

    /**
     * connect does not read this constant; it takes its port from the address argument instead.
     */
    public static final int RPC_PORT = 18811;

    /**
     * No Java code in this class writes this field, so it stays 0 unless native code sets it;
     * AbstractInterface.initialize passes its value to the interface's init.
     */
    private long clientPointer;

    /**
     * Each loadLibrary call throws UnsatisfiedLinkError when the library cannot be found, so one
     * missing library aborts construction and the libraries after it are not loaded. On Android
     * this constructor loads nothing, so the native methods resolve only if the JNI library is
     * loaded elsewhere.
     */
    public CapabilitiesJNI() {
        ESystem system = ESystem.guess();
        if (!system.equals(ESystem.ANDROID)) {
            if (system.equals(ESystem.WINDOWS)) {
                // windows
                System.loadLibrary("glib-2-vs9");
                System.loadLibrary("gthread-2-vs9");

                System.loadLibrary("libeay32");

                System.loadLibrary("boost_system-vc90-mt-1_47");
                System.loadLibrary("boost_thread-vc90-mt-1_47");
            } else if (system.equals(ESystem.OSX)) {
                // osx
                System.loadLibrary("iconv.2");
                System.loadLibrary("intl.8");

                System.loadLibrary("glib-2.0.0");
                System.loadLibrary("gthread-2.0.0");

                System.loadLibrary("boost_system-mt");
                System.loadLibrary("boost_thread-mt");
            } else {
                // other systems
                System.loadLibrary("boost_system-mt");
                System.loadLibrary("boost_thread-mt");
            }
            // Loaded on every non-Android system, always after the OS-specific set chosen above.
            System.loadLibrary("bwPAL_impl");
            System.loadLibrary("msgpack");
            System.loadLibrary("msgpack-rpc");
            System.loadLibrary("bwLanladexID");
            System.loadLibrary("bwDeviceIdentification");
            System.loadLibrary("bwGenericID_impl");
            System.loadLibrary("bwCryptoToolbox");
            System.loadLibrary("bwCryptoToolboxImpl");
            System.loadLibrary("bwPasswordObfuscator_impl");
            System.loadLibrary("RpcCommon");
            System.loadLibrary("RpcClient");
            System.loadLibrary("CommonNASCommonLib");
            System.loadLibrary("ClientNASCommonLib");
            System.loadLibrary("CapabilitiesJNI");
        }
    }

    public long getClientPointer() {
        return this.clientPointer;
    }

    /**
     * Connect the underlying native client to a remote endpoint.
     *
     * @param address Network address and port to connect to
     * @param port    Value passed as third argument to the native init
     */
    public void connect(InetSocketAddress address, int port) {
        this.init(address.getAddress().getHostAddress(), Integer.toString(address.getPort()), port);
    }

    public synchronized native void init(String host, String port, int family);

    public synchronized native void disposeNative();

    public synchronized native boolean authenticate(String username, String password);

    public synchronized native boolean certAuthenticate(byte[] cert, byte[] key);

    public synchronized native List<String> getCapabilities();

}
