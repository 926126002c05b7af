package com.lanladex.roof.nas_authentication;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.nas_config.Password;
import com.lanladex.roof.nas_config.SimpleUser;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

/**
 * The capability name ties this class to the v1 nas_authentication interface.
 */
@Capability("com.lacie.nas_config.nas_authentication.v1")
public class NasAuthInterfaceJNI extends AbstractInterface {

    /**
     * Outside Android the three native libraries are loaded on every construction, and Java
     * ignores a repeat load of an already loaded library. On Android nothing is loaded here.
     */
    public NasAuthInterfaceJNI() { if (!ESystem.guess().equals(ESystem.ANDROID)) { System.loadLibrary("CommonRoofLibLib"); System.loadLibrary("ClientRoofLibLib"); System.loadLibrary("RoofLibJNI"); } }

    @Override
    protected native void init(long id);

    /**
     * Because it is synchronized, concurrent disposals of the same instance run one after another.
     */
    @Override
    public synchronized native void disposeNative();

    /**
     * get token to make next calls
     * @return string - token used in requests
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public String get_authentication_token() {
    	// Synchronous wrapper: it blocks until native returns, and the listed exceptions come from
    	// the native call.
    	return get_authentication_token_native();
    }
    protected native String get_authentication_token_native();

 	/*
     * get token to make next calls
     * @return string - token used in requests
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public int get_authentication_tokenAsync(int cb_id, IAsyncCallback<String> cb_) { return get_authentication_token_nativeAsync(cb_id, cb_); }
    /**
     * Each Async method hands cb_id and cb_ to native untouched and returns the native int as is.
     * The generic type of cb_ is lost, since it crosses the boundary as Object.
     */
    protected native int get_authentication_token_nativeAsync(int cb_id, Object cb_);


    /**
     * invalidate a token
     * @param token string - token
     * @return void
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public void invalidate_token(String token) {
    	// The token goes to native unchanged, with no null or empty check in Java.
    	invalidate_token_native(token);
    }
    protected native void invalidate_token_native(String token);

    /*
     * invalidate a token
     * @param token string - token
     * @return void
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public int invalidate_tokenAsync(int cb_id, IAsyncCallback<Void> cb_, String token) { return invalidate_token_nativeAsync(cb_id, cb_, token); }
    protected native int invalidate_token_nativeAsync(int cb_id, Object cb_, String token);


    /**
     * mySelf
     * @return SimpleUser - 
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public SimpleUser mySelf() {
    	// The result is whatever native returns, and nothing is checked here.
    	return mySelf_native();
    }
    protected native SimpleUser mySelf_native();

    /*
     * mySelf
     * @return SimpleUser - 
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public int mySelfAsync(int cb_id, IAsyncCallback<SimpleUser> cb_) { return mySelf_nativeAsync(cb_id, cb_); }
    protected native int mySelf_nativeAsync(int cb_id, Object cb_);


    /**
     * change my password
     * @param password Password - 
     * @return void
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public void change_password(Password password) {
    	// The password is handed to native as is, with no validation on the Java side.
    	change_password_native(password);
    }
    protected native void change_password_native(Password password);

    /*
     * change my password
     * @param password Password - 
     * @return void
     * @throws com.lanladex.roof.nas_authentication.exceptions.UnknownTokenException
     * @throws com.lanladex.roof.nas_authentication.exceptions.CommunicationErrorException
     */
    public int change_passwordAsync(int cb_id, IAsyncCallback<Void> cb_, Password password) { return change_password_nativeAsync(cb_id, cb_, password); }
    protected native int change_password_nativeAsync(int cb_id, Object cb_, Password password);


}
