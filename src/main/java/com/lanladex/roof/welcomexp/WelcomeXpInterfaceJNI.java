/*
 * JNI binding for the WelcomeXp v2 capability, which sets the admin account, product name, public
 * share name and welcome-done flag, reads them back, and reads an int welcome status. Each
 * operation has a blocking native and an async native. The public methods are one-line
 * pass-throughs: the async ones take a request id and a typed IAsyncCallback and return the
 * native's int. The class also overrides init(long) and the synchronized disposeNative from
 * AbstractInterface.
 */
package com.lanladex.roof.welcomexp;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.nas_config.Password;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

/**
 * Names the capability this class implements, version suffix included.
 */
@Capability(value = "com.lacie.nas_config.WelcomeXp.v2")
public class WelcomeXpInterfaceJNI extends AbstractInterface {
    /**
     * Loads the three native libraries in this order unless ESystem.guess() reports Android. On
     * Android nothing is loaded here, so the natives link only if those libraries were loaded some
     * other way. When later instances are created, System.loadLibrary ignores repeat loads of the
     * same name.
     */
    public WelcomeXpInterfaceJNI() {
        if(ESystem.guess().equals(ESystem.ANDROID) == false) {
            System.loadLibrary("CommonRoofLibLib");
            System.loadLibrary("ClientRoofLibLib");
            System.loadLibrary("RoofLibJNI");
        }
    }

    @Override
    protected native void init(long pointer);
    
    /**
     * synchronized locks this instance, so two disposeNative calls on the same object run one
     * after the other.
     */
    @Override
    public synchronized native void disposeNative();


    // Native method Declarations
    protected native void set_admin_native(String adminName, Password password);
	/**
	 * Async natives take the callback as a plain Object. The public wrappers narrow it to an
	 * IAsyncCallback typed by result: Void for the three void setters, Boolean for
	 * set_product_name and get_welcome_done, String for the getters and Integer for
	 * welcome_status.
	 */
	protected native int set_admin_nativeAsync(int requestId, Object callback, String adminName, Password password);
	protected native String get_admin_name_native();
	protected native int get_admin_name_nativeAsync(int requestId, Object callback);
	protected native  boolean set_product_name_native(String productName);
	protected native int set_product_name_nativeAsync(int requestId, Object callback, String productName);
	protected native String get_product_name_native();
	protected native int get_product_name_nativeAsync(int requestId, Object callback);
	protected native  void set_welcome_done_native();
	protected native int set_welcome_done_nativeAsync(int requestId, Object callback);
	protected native boolean get_welcome_done_native();
	protected native int get_welcome_done_nativeAsync(int requestId, Object callback);
	protected native int welcome_status_native();
	protected native int welcome_status_nativeAsync(int requestId, Object callback);
	protected native String get_public_share_name_native();
	protected native int get_public_share_name_nativeAsync(int requestId, Object callback);
	protected native void set_public_share_name_native(String publicShareName);
	protected native int set_public_share_name_nativeAsync(int requestId, Object callback, String publicShareName);

    // Public wrappers around the native calls
	public void set_admin(String adminName, Password adminPass) {
	    set_admin_native(adminName, adminPass);
	}
	public int set_adminAsync(int rpcRequestId, IAsyncCallback<Void> callback, String adminName, Password adminPass) {
	    return set_admin_nativeAsync(rpcRequestId, callback, adminName, adminPass);
	}
	public String get_admin_name() {
	    return get_admin_name_native();
	}
	public int get_admin_nameAsync(int rpcRequestId, IAsyncCallback<String> callback) {
	    return get_admin_name_nativeAsync(rpcRequestId, callback);
	}
	/**
	 * Unlike the other setters, this one returns the native's boolean.
	 */
	public boolean set_product_name(String productName) {
	    return set_product_name_native(productName);
	}
	public int set_product_nameAsync(int rpcRequestId, IAsyncCallback<Boolean> callback, String productName) {
	    return set_product_name_nativeAsync(rpcRequestId, callback, productName);
	}
	public String get_product_name() {
	    return get_product_name_native();
	}
	public int get_product_nameAsync(int rpcRequestId, IAsyncCallback<String> callback) {
	    return get_product_name_nativeAsync(rpcRequestId, callback);
	}
	public void set_welcome_done() {
	    set_welcome_done_native();
	}
	public int set_welcome_doneAsync(int rpcRequestId, IAsyncCallback<Void> callback) {
	    return set_welcome_done_nativeAsync(rpcRequestId, callback);
	}
	public boolean get_welcome_done() {
	    return get_welcome_done_native();
	}
	public int get_welcome_doneAsync(int rpcRequestId, IAsyncCallback<Boolean> callback) {
	    return get_welcome_done_nativeAsync(rpcRequestId, callback);
	}
	/**
	 * The status comes back as a raw int, with no mapping applied here.
	 */
	public int welcome_status() {
	    return welcome_status_native();
	}
	public int welcome_statusAsync(int rpcRequestId, IAsyncCallback<Integer> callback) {
	    return welcome_status_nativeAsync(rpcRequestId, callback);
	}
	public String get_public_share_name() {
	    return get_public_share_name_native();
	}
	public int get_public_share_nameAsync(int rpcRequestId, IAsyncCallback<String> callback) {
	    return get_public_share_name_nativeAsync(rpcRequestId, callback);
	}
	public void set_public_share_name(String publicShareName) {
	    set_public_share_name_native(publicShareName);
	}
	public int set_public_share_nameAsync(int rpcRequestId, IAsyncCallback<Void> callback, String publicShareName) {
	    return set_public_share_name_nativeAsync(rpcRequestId, callback, publicShareName);
	}
}
