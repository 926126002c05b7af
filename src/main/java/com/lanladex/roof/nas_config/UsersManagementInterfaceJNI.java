/*
 * Exposes user administration to Java as native calls: adding a user with a password, checking
 * login availability, listing and counting users (paged or by search), modifying, removing,
 * setting a password and linking a lanladex account. Each public method other than disposeNative
 * forwards its arguments unchanged to a protected native method and returns what it gives back.
 * Every operation has a blocking form and an Async form that passes a transaction id and a
 * callback and returns native code's int. It extends AbstractInterface rather than MySharesJNI,
 * yet outside Android loads the same three libraries as SharingInterfaceJNI.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability(value = "com.lacie.nas_config.UsersManagement.v1")
public class UsersManagementInterfaceJNI extends AbstractInterface
{
    public UsersManagementInterfaceJNI()
    {
        super();

        // Only when ESystem.guess() is not ANDROID are the libraries loaded; on Android this
        // constructor loads none.
        if (!ESystem.guess().equals(ESystem.ANDROID))
        {
            System.loadLibrary("CommonUsersGroupsSharesLib");
            System.loadLibrary("ClientUsersGroupsSharesLib");
            // SharingInterfaceJNI loads these same names; a second loadLibrary of a name already
            // loaded by the same class loader is ignored, so constructing both classes does not
            // load the libraries twice.
            System.loadLibrary("UsersGroupsSharesJNI");
        }
    }

    /**
     * Synchronized on this instance, so two threads disposing the same object run one after the
     * other; other methods here do not take the lock.
     */
    public native synchronized void disposeNative();

    protected native void init(long handle);

    /**
     * User has no password field, so the password travels as a separate Password argument here and
     * in set_user_password.
     */
    public User add_user(User user, Password password)
    {
        return add_user_native(user, password);
    }

    protected native User add_user_native(User user, Password password);

    /**
     * The callback is passed to native code as a plain Object; its User type argument only states
     * the expected result.
     */
    public int add_userAsync(int transactionId, IAsyncCallback<User> cb, User user, Password password)
    {
        return add_user_nativeAsync(transactionId, cb, user, password);
    }

    protected native int add_user_nativeAsync(int transactionId, Object cb, User user, Password password);

    public boolean is_user_login_available(String login)
    {
        return is_user_login_available_native(login);
    }

    protected native boolean is_user_login_available_native(String login);

    public int is_user_login_availableAsync(int transactionId, IAsyncCallback<Boolean> cb, String login)
    {
        return is_user_login_available_nativeAsync(transactionId, cb, login);
    }

    protected native int is_user_login_available_nativeAsync(int transactionId, Object cb, String login);

    /**
     * start and length reach native code unchecked, and Java keeps no state between calls, so each
     * call stands alone with its own start and length.
     */
    public List<User> list_users(int start, int length)
    {
        return list_users_native(start, length);
    }

    protected native List<User> list_users_native(int start, int length);

    public int list_usersAsync(int transactionId, IAsyncCallback<List<User>> cb, int start, int length)
    {
        return list_users_nativeAsync(transactionId, cb, start, length);
    }

    protected native int list_users_nativeAsync(int transactionId, Object cb, int start, int length);

    /**
     * Takes the same ListInfo type as nb_users_with_search, which returns a count instead of the
     * users.
     */
    public List<User> list_users_with_search(ListInfo param)
    {
        return list_users_with_search_native(param);
    }

    protected native List<User> list_users_with_search_native(ListInfo param);

    public int list_users_with_searchAsync(int transactionId, IAsyncCallback<List<User>> cb, ListInfo param)
    {
        return list_users_with_search_nativeAsync(transactionId, cb, param);
    }

    protected native int list_users_with_search_nativeAsync(int transactionId, Object cb, ListInfo param);

    /**
     * The id of the user to change is separate from the User carrying new values; nothing here
     * compares it with user.getId().
     */
    public User modify(int id, User user)
    {
        return modify_native(id, user);
    }

    protected native User modify_native(int id, User user);

    public int modifyAsync(int transactionId, IAsyncCallback<User> cb, int id, User user)
    {
        return modify_nativeAsync(transactionId, cb, id, user);
    }

    protected native int modify_nativeAsync(int transactionId, Object cb, int id, User user);

    public int nb_users()
    {
        return nb_users_native();
    }

    protected native int nb_users_native();

    public int nb_usersAsync(int transactionId, IAsyncCallback<Integer> cb)
    {
        return nb_users_nativeAsync(transactionId, cb);
    }

    protected native int nb_users_nativeAsync(int transactionId, Object cb);

    public int nb_users_with_search(ListInfo param)
    {
        return nb_users_with_search_native(param);
    }

    protected native int nb_users_with_search_native(ListInfo param);

    public int nb_users_with_searchAsync(int transactionId, IAsyncCallback<Integer> cb, ListInfo param)
    {
        return nb_users_with_search_nativeAsync(transactionId, cb, param);
    }

    protected native int nb_users_with_search_nativeAsync(int transactionId, Object cb, ListInfo param);

    public void remove_user(int id)
    {
        remove_user_native(id);
    }

    protected native void remove_user_native(int id);

    public int remove_userAsync(int transactionId, IAsyncCallback<Void> cb, int id)
    {
        return remove_user_nativeAsync(transactionId, cb, id);
    }

    protected native int remove_user_nativeAsync(int transactionId, Object cb, int id);

    /**
     * Returns nothing, unlike SimpleSharingInterfaceJNI.set_user_password, which returns the
     * SimpleUser; the Async form uses IAsyncCallback<Void> to match.
     */
    public void set_user_password(int id, Password password)
    {
        set_user_password_native(id, password);
    }

    protected native void set_user_password_native(int id, Password password);

    public int set_user_passwordAsync(int transactionId, IAsyncCallback<Void> cb, int id, Password password)
    {
        return set_user_password_nativeAsync(transactionId, cb, id, password);
    }

    protected native int set_user_password_nativeAsync(int transactionId, Object cb, int id, Password password);

    /**
     * The String argument is named login here and lanladex_account in SimpleSharingInterfaceJNI;
     * both versions pass it with the BWLanladexID unchanged to native code and return the User it
     * produces.
     */
    public User set_lanladex_account(int id, String login, BWLanladexID lanladex_id)
    {
        return set_lanladex_account_native(id, login, lanladex_id);
    }

    protected native User set_lanladex_account_native(int id, String login, BWLanladexID lanladex_id);

    public int set_lanladex_accountAsync(int transactionId, IAsyncCallback<User> cb, int id, String login, BWLanladexID lanladex_id)
    {
        return set_lanladex_account_nativeAsync(transactionId, cb, id, login, lanladex_id);
    }

    protected native int set_lanladex_account_nativeAsync(int transactionId, Object cb, int id, String login, BWLanladexID lanladex_id);

}
