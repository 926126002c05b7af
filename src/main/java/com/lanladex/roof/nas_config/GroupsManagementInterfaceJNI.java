/*
 * Wraps group administration calls to a native library. Each public method forwards its arguments
 * unchanged to a protected native method, with no checks or conversion in Java. Every operation
 * comes in two forms: a blocking one that returns the result directly, and an Async one. The Async
 * form takes a caller-chosen requestId and an IAsyncCallback typed to that result, and returns the
 * native method's int. The constructor loads three native libraries on every platform except
 * Android, and the @Capability annotation registers the class under a capability name.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability("com.lacie.nas_config.GroupsManagement.v1")
public class GroupsManagementInterfaceJNI extends AbstractInterface
{
    public GroupsManagementInterfaceJNI() {
        // On Android nothing is loaded here, so a native call made before these libraries are
        // loaded some other way fails with UnsatisfiedLinkError.
        if (!ESystem.guess().equals(ESystem.ANDROID)) {
            System.loadLibrary("CommonUsersGroupsSharesLib");
            System.loadLibrary("ClientUsersGroupsSharesLib");
            System.loadLibrary("UsersGroupsSharesJNI");
        }
    }

	protected native Group add_group_native(String name, String domain);
	/**
	 * The callback arrives typed as Object, so its generic result type is enforced only by the
	 * public add_groupAsync signature.
	 */
	protected native int add_group_nativeAsync(int requestId, Object obj2, String name, String domain);
	public Group add_group(String name, String domain)
	{
		return add_group_native(name, domain);
	}
	public int add_groupAsync(int requestId, IAsyncCallback<Group> callback, String name, String domain)
	{
		return add_group_nativeAsync(requestId, callback, name, domain);
	}

	protected native List<Integer> add_users_to_group_native(int group_id, List<Integer> users);
	protected native int add_users_to_group_nativeAsync(int requestId, Object obj2, int group_id, List<Integer> users);
	/**
	 * Takes a list of user ids and returns a list of Integer from native code; Java makes no null
	 * or empty check before the call.
	 */
	public List<Integer> add_users_to_group(int group_id, List<Integer> users)
	{
		return add_users_to_group_native(group_id, users);
	}
	public int add_users_to_groupAsync(int requestId, IAsyncCallback<List<Integer>> callback, int group_id, List<Integer> users)
	{
		return add_users_to_group_nativeAsync(requestId, callback, group_id, users);
	}

    /**
     * Synchronized on this instance, so two threads disposing the same object run one after the
     * other.
     */
    @Override
    public synchronized native void disposeNative();

    /**
     * Native initialiser that receives the instance pointer as a long; being protected, only this
     * package and subclasses can call it.
     */
    @Override
    protected native void init(long instancePtr);

	protected native boolean is_group_name_available_native(String name);
	protected native int is_group_name_available_nativeAsync(int requestId, Object obj2, String name);
	public boolean is_group_name_available(String name)
	{
		return is_group_name_available_native(name);
	}
	public int is_group_name_availableAsync(int requestId, IAsyncCallback<Boolean> callback, String name)
	{
		return is_group_name_available_nativeAsync(requestId, callback, name);
	}

	/**
	 * offset and limit are passed through as given; no range check is made in Java.
	 */
	protected native List<Group> list_groups_native(int offset, int limit);
	protected native int list_groups_nativeAsync(int requestId, Object obj2, int offset, int limit);
	public List<Group> list_groups(int offset, int limit)
	{
		return list_groups_native(offset, limit);
	}
	public int list_groupsAsync(int requestId, IAsyncCallback<List<Group>> callback, int offset, int limit)
	{
		return list_groups_nativeAsync(requestId, callback, offset, limit);
	}

	protected native List<User> list_users_in_group_native(int group_id, int offset, int limit);
	protected native int list_users_in_group_nativeAsync(int requestId, Object obj2, int group_id, int offset, int limit);
	public List<User> list_users_in_group(int group_id, int offset, int limit)
	{
		return list_users_in_group_native(group_id, offset, limit);
	}
	public int list_users_in_groupAsync(int requestId, IAsyncCallback<List<User>> callback, int group_id, int offset, int limit)
	{
		return list_users_in_group_nativeAsync(requestId, callback, group_id, offset, limit);
	}

	/**
	 * The target group is named by group_id, separately from the Group object, whose own id field
	 * is not read here.
	 */
	protected native Group modify_native(int group_id, Group group);
	protected native int modify_nativeAsync(int requestId, Object obj2, int group_id, Group group);
	public Group modify(int group_id, Group group)
	{
		return modify_native(group_id, group);
	}
	public int modifyAsync(int requestId, IAsyncCallback<Group> callback, int group_id, Group group)
	{
		return modify_nativeAsync(requestId, callback, group_id, group);
	}

	protected native List<Group> my_groups_native();
	protected native int my_groups_nativeAsync(int requestId, Object obj2);
	public List<Group> my_groups()
	{
		return my_groups_native();
	}
	/**
	 * Same pattern as the other Async methods; the callback parameter is spelled calback.
	 */
	public int my_groupsAsync(int requestId, IAsyncCallback<List<Group>> calback)
	{
		return my_groups_nativeAsync(requestId, calback);
	}

	protected native int nb_groups_native();
	protected native int nb_groups_nativeAsync(int requestId, Object obj2);
	public int nb_groups()
	{
		return nb_groups_native();
	}

	public int nb_groupsAsync(int requestId, IAsyncCallback<Integer> callback)
	{
		return nb_groups_nativeAsync(requestId, callback);
	}

	protected native int nb_users_in_group_native(int group_id);
	protected native int nb_users_in_group_nativeAsync(int requestId, Object obj2, int group_id);

	public int nb_users_in_group(int group_id)
	{
		return nb_users_in_group_native(group_id);
	}
	public int nb_users_in_groupAsync(int requestId, IAsyncCallback<Integer> callback, int group_id)
	{
		return nb_users_in_group_nativeAsync(requestId, callback, group_id);
	}

	/**
	 * The blocking removal returns nothing, while the Async form still returns the native int and
	 * reports completion through an IAsyncCallback of Void.
	 */
	protected native void remove_group_native(int group_id);
	protected native int remove_group_nativeAsync(int requestId, Object obj2, int group_id);
	public void remove_group(int group_id)
	{
		remove_group_native(group_id);
	}
	public int remove_groupAsync(int requestId, IAsyncCallback<Void> callback, int group_id)
	{
		return remove_group_nativeAsync(requestId, callback, group_id);
	}

	protected native List<Integer> remove_users_from_group_native(int group_id, List<Integer> user_indices);
	protected native int remove_users_from_group_nativeAsync(int requestId, Object obj2, int group_id, List<Integer> user_indices);
	/**
	 * Takes user indices, where add_users_to_group takes users, and returns a list of Integer from
	 * native code.
	 */
	public List<Integer> remove_users_from_group(int group_id, List<Integer> user_indices)
	{
		return remove_users_from_group_native(group_id, user_indices);
	}
	public int remove_users_from_groupAsync(int requestId, IAsyncCallback<List<Integer>> callback, int group_id, List<Integer> user_indices)
	{
		return remove_users_from_group_nativeAsync(requestId, callback, group_id, user_indices);
	}

}
