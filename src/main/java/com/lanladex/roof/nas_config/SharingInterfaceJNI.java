/*
 * Exposes share management to Java as calls into native code: adding a share, looking one up by
 * name, checking whether a name is free, listing and counting shares (paged or by search),
 * modifying and removing. Each public method other than disposeNative is a one-line wrapper that
 * passes its arguments unchanged to a protected native method and returns its result, with no
 * checks or conversion in Java. Every operation has a blocking form and an Async form that takes a
 * transaction id and a callback and returns an int straight from native code. Outside Android the
 * constructor loads the native libraries.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability(value = "com.lacie.nas_config.Sharing.v1")
public class SharingInterfaceJNI extends MySharesJNI
{
    public SharingInterfaceJNI()
    {
        // The libraries below are loaded only after super() has returned.
        super();

        // The three libraries are loaded only when ESystem.guess() differs from ESystem.ANDROID;
        // on Android this constructor loads nothing.
        if (!ESystem.guess().equals(ESystem.ANDROID))
        {
            // System.loadLibrary maps each bare name to a platform file found on java.library.path
            // (for example libCommonUsersGroupsSharesLib.so on Linux) and throws
            // UnsatisfiedLinkError if it is absent. A repeated load of a name already loaded by
            // the same class loader is ignored, so UsersManagementInterfaceJNI loading these same
            // names does not load them twice.
            System.loadLibrary("CommonUsersGroupsSharesLib");
            System.loadLibrary("ClientUsersGroupsSharesLib");
            System.loadLibrary("UsersGroupsSharesJNI");
        }
    }

    /**
     * Synchronized on this instance, so concurrent disposeNative calls on one object run one at a
     * time; no other method here is synchronized, so they do not wait for it.
     */
    public native synchronized void disposeNative();

    protected native void init(long handle);

    public Share add_share(Share share)
    {
        return add_share_native(share);
    }

    protected native Share add_share_native(Share share);

    /**
     * The callback is typed IAsyncCallback<Share> here but handed to native code as a plain
     * Object; the type argument only records the result type the caller expects. transactionId is
     * passed through unchanged and the int return comes from native code.
     */
    public int add_shareAsync(int transactionId, IAsyncCallback<Share> cb, Share share)
    {
        return add_share_nativeAsync(transactionId, cb, share);
    }

    protected native int add_share_nativeAsync(int transactionId, Object cb, Share share);

    public Share get_share_by_name(String name)
    {
        return get_share_by_name_native(name);
    }

    protected native Share get_share_by_name_native(String name);

    public int get_share_by_nameAsync(int transactionId, IAsyncCallback<Share> cb, String name)
    {
        return get_share_by_name_nativeAsync(transactionId, cb, name);
    }

    protected native int get_share_by_name_nativeAsync(int transactionId, Object cb, String name);

    public boolean is_share_name_available(String name)
    {
        return is_share_name_available_native(name);
    }

    protected native boolean is_share_name_available_native(String name);

    public int is_share_name_availableAsync(int transactionId, IAsyncCallback<Boolean> cb, String name)
    {
        return is_share_name_available_nativeAsync(transactionId, cb, name);
    }

    protected native int is_share_name_available_nativeAsync(int transactionId, Object cb, String name);

    /**
     * start and length go to native code with no range check in Java, so negative or oversized
     * values are not rejected here.
     */
    public List<Share> list(int start, int length)
    {
        return list_native(start, length);
    }

    protected native List<Share> list_native(int start, int length);

    public int listAsync(int transactionId, IAsyncCallback<List<Share>> cb, int start, int length)
    {
        return list_nativeAsync(transactionId, cb, start, length);
    }

    protected native int list_nativeAsync(int transactionId, Object cb, int start, int length);

    /**
     * Takes the same ListInfo type as nb_shares_with_search, which returns a count instead of the
     * shares.
     */
    public List<Share> list_with_search(ListInfo param)
    {
        return list_with_search_native(param);
    }

    protected native List<Share> list_with_search_native(ListInfo param);

    public int list_with_searchAsync(int transactionId, IAsyncCallback<List<Share>> cb, ListInfo param)
    {
        return list_with_search_nativeAsync(transactionId, cb, param);
    }

    protected native int list_with_search_nativeAsync(int transactionId, Object cb, ListInfo param);

    public Share modify_share(int id, Share share)
    {
        return modify_share_native(id, share);
    }

    protected native Share modify_share_native(int id, Share share);

    public int modify_shareAsync(int transactionId, IAsyncCallback<Share> cb, int id, Share share)
    {
        return modify_share_nativeAsync(transactionId, cb, id, share);
    }

    protected native int modify_share_nativeAsync(int transactionId, Object cb, int id, Share share);

    public int nb_shares()
    {
        return nb_shares_native();
    }

    protected native int nb_shares_native();

    public int nb_sharesAsync(int transactionId, IAsyncCallback<Integer> cb)
    {
        return nb_shares_nativeAsync(transactionId, cb);
    }

    protected native int nb_shares_nativeAsync(int transactionId, Object cb);

    public int nb_shares_with_search(ListInfo param)
    {
        return nb_shares_with_search_native(param);
    }

    protected native int nb_shares_with_search_native(ListInfo param);

    public int nb_shares_with_searchAsync(int transactionId, IAsyncCallback<Integer> cb, ListInfo param)
    {
        return nb_shares_with_search_nativeAsync(transactionId, cb, param);
    }

    protected native int nb_shares_with_search_nativeAsync(int transactionId, Object cb, ListInfo param);

    /**
     * Returns nothing; remove_shareAsync types its callback IAsyncCallback<Void> to match.
     */
    public void remove_share(int id)
    {
        remove_share_native(id);
    }

    protected native void remove_share_native(int id);

    public int remove_shareAsync(int transactionId, IAsyncCallback<Void> cb, int id)
    {
        return remove_share_nativeAsync(transactionId, cb, id);
    }

    protected native int remove_share_nativeAsync(int transactionId, Object cb, int id);

}
