/*
 * Exposes a smaller set of operations to Java as native calls: public shares (create by name,
 * list, modify, delete) and simple users (add, list, modify, set a password, link an account,
 * remove with or without their files). Each public method other than disposeNative forwards its
 * arguments unchanged to a protected native counterpart and returns its result. Every operation
 * has a blocking form and an Async form that passes a transaction id and a callback and returns
 * native code's int. Outside Android the constructor loads three libraries whose names differ from
 * those the other JNI classes here load.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability(value = "com.lacie.nas_config.SimpleSharing.v1")
public class SimpleSharingInterfaceJNI extends MySharesJNI
{
    public SimpleSharingInterfaceJNI()
    {
        super();

        // Loading is skipped when ESystem.guess() equals ESystem.ANDROID.
        if (!ESystem.guess().equals(ESystem.ANDROID))
        {
            // These names differ from the users/groups/shares libraries, so this class links
            // against its own native code; a missing library makes loadLibrary throw
            // UnsatisfiedLinkError and the constructor fails.
            System.loadLibrary("CommonSimpleSharingLib");
            System.loadLibrary("ClientSimpleSharingLib");
            System.loadLibrary("SimpleSharingJNI");
        }
    }

    /**
     * Locks this instance, serializing concurrent disposeNative calls on one object; the other
     * methods take no lock and run alongside it.
     */
    public native synchronized void disposeNative();

    protected native void init(long handle);

    public SimpleUser add_user(SimpleUser user)
    {
        return add_user_native(user);
    }

    protected native SimpleUser add_user_native(SimpleUser user);

    /**
     * The callback reaches native code as an Object; its SimpleUser type argument only states what
     * the caller expects back.
     */
    public int add_userAsync(int transactionId, IAsyncCallback<SimpleUser> cb, SimpleUser user)
    {
        return add_user_nativeAsync(transactionId, cb, user);
    }

    protected native int add_user_nativeAsync(int transactionId, Object cb, SimpleUser user);

    /**
     * Takes only a name; every other property of the new share comes from native code, and the
     * Share returned is what native code builds.
     */
    public Share create_public_share(String name)
    {
        return create_public_share_native(name);
    }

    protected native Share create_public_share_native(String name);

    public int create_public_shareAsync(int transactionId, IAsyncCallback<Share> cb, String name)
    {
        return create_public_share_nativeAsync(transactionId, cb, name);
    }

    protected native int create_public_share_nativeAsync(int transactionId, Object cb, String name);

    public void delete_public_share(int id)
    {
        delete_public_share_native(id);
    }

    protected native void delete_public_share_native(int id);

    public int delete_public_shareAsync(int transactionId, IAsyncCallback<Void> cb, int id)
    {
        return delete_public_share_nativeAsync(transactionId, cb, id);
    }

    protected native int delete_public_share_nativeAsync(int transactionId, Object cb, int id);

    /**
     * Has no start or length parameters, unlike SharingInterfaceJNI.list, so there is no paging on
     * the Java side.
     */
    public List<Share> get_public_shares()
    {
        return get_public_shares_native();
    }

    protected native List<Share> get_public_shares_native();

    public int get_public_sharesAsync(int transactionId, IAsyncCallback<List<Share>> cb)
    {
        return get_public_shares_nativeAsync(transactionId, cb);
    }

    protected native int get_public_shares_nativeAsync(int transactionId, Object cb);

    public List<SimpleUser> list_users()
    {
        return list_users_native();
    }

    protected native List<SimpleUser> list_users_native();

    public int list_usersAsync(int transactionId, IAsyncCallback<List<SimpleUser>> cb)
    {
        return list_users_nativeAsync(transactionId, cb);
    }

    protected native int list_users_nativeAsync(int transactionId, Object cb);

    /**
     * The id of the user to change is passed separately from the SimpleUser carrying the new
     * values.
     */
    public SimpleUser modify(int id, SimpleUser user)
    {
        return modify_native(id, user);
    }

    protected native SimpleUser modify_native(int id, SimpleUser user);

    public int modifyAsync(int transactionId, IAsyncCallback<SimpleUser> cb, int id, SimpleUser user)
    {
        return modify_nativeAsync(transactionId, cb, id, user);
    }

    protected native int modify_nativeAsync(int transactionId, Object cb, int id, SimpleUser user);

    public Share modify_public_share(int id, Share share)
    {
        return modify_public_share_native(id, share);
    }

    protected native Share modify_public_share_native(int id, Share share);

    public int modify_public_shareAsync(int transactionId, IAsyncCallback<Share> cb, int id, Share share)
    {
        return modify_public_share_nativeAsync(transactionId, cb, id, share);
    }

    protected native int modify_public_share_nativeAsync(int transactionId, Object cb, int id, Share share);

    /**
     * delete_all_files reaches remove_user_native exactly as given; no default is applied in Java.
     */
    public void remove_user(int id, boolean delete_all_files)
    {
        remove_user_native(id, delete_all_files);
    }

    protected native void remove_user_native(int id, boolean delete_all_files);

    public int remove_userAsync(int transactionId, IAsyncCallback<Void> cb, int id, boolean delete_all_files)
    {
        return remove_user_nativeAsync(transactionId, cb, id, delete_all_files);
    }

    protected native int remove_user_nativeAsync(int transactionId, Object cb, int id, boolean delete_all_files);

    /**
     * Returns the SimpleUser from native code, whereas
     * UsersManagementInterfaceJNI.set_user_password returns nothing.
     */
    public SimpleUser set_user_password(int id, Password password)
    {
        return set_user_password_native(id, password);
    }

    protected native SimpleUser set_user_password_native(int id, Password password);

    public int set_user_passwordAsync(int transactionId, IAsyncCallback<SimpleUser> cb, int id, Password password)
    {
        return set_user_password_nativeAsync(transactionId, cb, id, password);
    }

    protected native int set_user_password_nativeAsync(int transactionId, Object cb, int id, Password password);

    /**
     * lanladex_account and lanladex_id are separate arguments, and nothing here checks that they agree.
     */
    public SimpleUser set_lanladex_account(int id, String lanladex_account, BWLanladexID lanladex_id)
    {
        return set_lanladex_account_native(id, lanladex_account, lanladex_id);
    }

    protected native SimpleUser set_lanladex_account_native(int id, String lanladex_account, BWLanladexID lanladex_id);

    /**
     * The Async form forwards both account arguments unchanged, just as the blocking form does.
     */
    public int set_lanladex_accountAsync(int transactionId, IAsyncCallback<SimpleUser> cb, int id, String lanladex_account, BWLanladexID lanladex_id)
    {
        return set_lanladex_account_nativeAsync(transactionId, cb, id, lanladex_account, lanladex_id);
    }

    protected native int set_lanladex_account_nativeAsync(int transactionId, Object cb, int id, String lanladex_account, BWLanladexID lanladex_id);

}
