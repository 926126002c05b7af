/*
 * Wraps share permission calls to a native library: grants of an Access value to groups or users
 * on a share, listings and counts in both directions, and removals. Each public method hands its
 * arguments unchanged to a protected native twin. Each also has an Async form that takes a
 * requestId and an IAsyncCallback typed to the result, and returns the native int. Listings take a
 * ListInfo, while the nb_ counts take only the id. User-side queries come in direct-mapping and
 * any-mapping variants, and these return different element types. Like the groups interface, the
 * constructor loads native libraries except on Android.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.util.List;

@Capability("com.lacie.nas_config.SharesAccessManagement.v1")
public class SharesAccessManagementInterfaceJNI extends AbstractInterface
{
    public SharesAccessManagementInterfaceJNI() {

        // Loads the same three libraries, in the same order, as GroupsManagementInterfaceJNI; on
        // Android this is skipped, and a native call fails with UnsatisfiedLinkError unless the
        // libraries are loaded some other way.
        if (!ESystem.guess().equals(ESystem.ANDROID)) {
            System.loadLibrary("CommonUsersGroupsSharesLib");
            System.loadLibrary("ClientUsersGroupsSharesLib");
            System.loadLibrary("UsersGroupsSharesJNI");
        }
    }

	/**
	 * Group grants take the group id first and the share id second; swapping them still compiles,
	 * since both are int.
	 */
	protected native void add_group_access_native(int group_id, int share_id, Access access);
	protected native int add_group_access_nativeAsync(int requestId, Object obj2, int group_id, int share_id, Access access);
	public void add_group_access(int group_id, int share_id, Access access)
	{
		add_group_access_native(group_id, share_id, access);
	}
	/**
	 * requestId is chosen by the caller and passed straight through; the callback is typed Void
	 * because the blocking form returns nothing.
	 */
	public int add_group_accessAsync(int requestId, IAsyncCallback<Void> callback, int group_id, int share_id, Access access)
	{
		return add_group_access_nativeAsync(requestId, callback, group_id, share_id, access);
	}

	/**
	 * User grants use the same argument order as group grants: user id, then share id, then the
	 * Access value.
	 */
	protected native void add_user_access_native(int user_id, int share_id, Access access);
	protected native int add_user_access_nativeAsync(int requestId, Object obj2, int user_id, int share_id, Access access);
	public void add_user_access(int user_id, int share_id, Access access)
	{
		add_user_access_native(user_id, share_id, access);
	}
	public int add_user_accessAsync(int requestId, IAsyncCallback<Void> callback,int user_id, int share_id, Access access)
	{
		return add_user_access_nativeAsync(requestId, callback, user_id, share_id, access);
	}

    /**
     * Synchronized, so concurrent disposals of one instance run in turn.
     */
    @Override
    public synchronized native void disposeNative();

    /**
     * Protected native initialiser given the instance pointer as a long.
     */
    @Override
    protected native void init(long instancePtr);

	/**
	 * Lists the groups on a share as GroupAccess items, each carrying a group id, name and Access;
	 * ListInfo is passed through untouched.
	 */
	protected native List<GroupAccess> list_groups_accessing_native(int share_id, ListInfo listinfo);
	protected native int list_groups_accessing_nativeAsync(int requestId, Object obj2, int share_id, ListInfo listinfo);
	/**
	 * Returns the native list as is; the Java side neither copies nor filters it.
	 */
	public List<GroupAccess> list_groups_accessing(int share_id, ListInfo listinfo)
	{
		return list_groups_accessing_native(share_id, listinfo);
	}
	public int list_groups_accessingAsync(int requestId, IAsyncCallback<List<GroupAccess>> callback,int share_id, ListInfo listinfo)
	{
		return list_groups_accessing_nativeAsync(requestId, callback, share_id, listinfo);
	}

	/**
	 * Reverse of list_groups_accessing: given a group id, it returns ShareAccess items naming each
	 * share and its Access.
	 */
	protected native List<ShareAccess> list_shares_accessed_by_group_native(int group_id, ListInfo listinfo);
	protected native int list_shares_accessed_by_group_nativeAsync(int requestId, Object obj2, int group_id, ListInfo listinfo);
	public List<ShareAccess> list_shares_accessed_by_group(int group_id, ListInfo listinfo)
	{
		return list_shares_accessed_by_group_native(group_id, listinfo);
	}
	public int list_shares_accessed_by_groupAsync(int requestId, IAsyncCallback<List<ShareAccess>> callback, int group_id, ListInfo listinfo)
	{
		return list_shares_accessed_by_group_nativeAsync(requestId, callback, group_id, listinfo);
	}

	/**
	 * Any-mapping listings return ShareAccessThrough rather than the ShareAccess of the
	 * direct-mapping call below, so switching between them changes the element type.
	 */
	protected native List<ShareAccessThrough> list_shares_accessed_with_any_mapping_native(int user_id, ListInfo listinfo);
	protected native int list_shares_accessed_with_any_mapping_nativeAsync(int requestId, Object obj2, int user_id, ListInfo listinfo);
	public List<ShareAccessThrough> list_shares_accessed_with_any_mapping(int user_id, ListInfo listinfo)
	{
		return list_shares_accessed_with_any_mapping_native(user_id, listinfo);
	}
	public int list_shares_accessed_with_any_mappingAsync(int requestId, IAsyncCallback<List<ShareAccessThrough>> callback, int user_id, ListInfo listinfo)
	{
		return list_shares_accessed_with_any_mapping_nativeAsync(requestId, callback, user_id, listinfo);
	}

	/**
	 * Direct-mapping share listing for a user, returning plain ShareAccess items.
	 */
	protected native List<ShareAccess> list_shares_accessed_with_direct_mapping_native(int user_id, ListInfo listinfo);
	protected native int list_shares_accessed_with_direct_mapping_nativeAsync(int requestId, Object obj2, int user_id, ListInfo listinfo);
	public List<ShareAccess> list_shares_accessed_with_direct_mapping(int user_id, ListInfo listinfo)
	{
		return list_shares_accessed_with_direct_mapping_native(user_id, listinfo);
	}
	public int list_shares_accessed_with_direct_mappingAsync(int requestId, IAsyncCallback<List<ShareAccess>> callback, int user_id, ListInfo listinfo)
	{
		return list_shares_accessed_with_direct_mapping_nativeAsync(requestId, callback, user_id, listinfo);
	}

	/**
	 * Share-side mirror of the user listings: any-mapping yields UserAccessThrough, direct-mapping
	 * UserAccess.
	 */
	protected native List<UserAccessThrough> list_users_accessing_with_any_mapping_native(int share_id, ListInfo listinfo);
	protected native int list_users_accessing_with_any_mapping_nativeAsync(int requestId, Object obj2, int share_id, ListInfo listinfo);
	public List<UserAccessThrough> list_users_accessing_with_any_mapping(int share_id, ListInfo listinfo)
	{
		return list_users_accessing_with_any_mapping_native(share_id, listinfo);
	}
	public int list_users_accessing_with_any_mappingAsync(int requestId, IAsyncCallback<List<UserAccessThrough>> callback, int share_id, ListInfo listinfo)
	{
		return list_users_accessing_with_any_mapping_nativeAsync(requestId, callback, share_id, listinfo);
	}

	protected native List<UserAccess> list_users_accessing_with_direct_mapping_native(int share_id, ListInfo listinfo);
	protected native int list_users_accessing_with_direct_mapping_nativeAsync(int requestId, Object obj2, int share_id, ListInfo listinfo);
	public List<UserAccess> list_users_accessing_with_direct_mapping(int share_id, ListInfo listinfo)
	{
		return list_users_accessing_with_direct_mapping_native(share_id, listinfo);
	}
	public int list_users_accessing_with_direct_mappingAsync(int requestId, IAsyncCallback<List<UserAccess>> callback, int share_id, ListInfo listinfo)
	{
		return list_users_accessing_with_direct_mapping_nativeAsync(requestId, callback, share_id, listinfo);
	}
	/**
	 * Count counterpart of list_groups_accessing; it takes only the share id, with no ListInfo.
	 */
	protected native int nb_groups_accessing_native(int share_id);
	protected native int nb_groups_accessing_nativeAsync(int requestId, Object obj2, int share_id);
	public int nb_groups_accessing(int share_id) {
		return nb_groups_accessing_native(share_id);
	}

	public int nb_groups_accessingAsync(int requestId, IAsyncCallback<Integer> callback, int share_id) {
		return nb_groups_accessing_nativeAsync(requestId, callback, share_id);
	}

	/**
	 * Count counterpart of list_shares_accessed_by_group, keyed by group id.
	 */
	protected native int nb_shares_accessed_by_group_native(int group_id);
	protected native int nb_shares_accessed_by_group_nativeAsync(int requestId, Object obj2, int group_id);
	public int nb_shares_accessed_by_group(int group_id) {
		return nb_shares_accessed_by_group_native(group_id);
	}

	public int nb_shares_accessed_by_groupAsync(int requestId, IAsyncCallback<Integer> callback, int group_id) {
		return nb_shares_accessed_by_group_nativeAsync(requestId, callback, group_id);
	}


	/**
	 * Count for a user's any-mapping share listing; its direct-mapping twin follows.
	 */
	protected native int nb_shares_accessed_with_any_mapping_native(int user_id);
	protected native int nb_shares_accessed_with_any_mapping_nativeAsync(int requestId, Object obj2, int user_id);
	public int nb_shares_accessed_with_any_mapping(int user_id) {
		return nb_shares_accessed_with_any_mapping_native(user_id);
	}
	public int nb_shares_accessed_with_any_mappingAsync(int requestId, IAsyncCallback<Integer> callback, int user_id) {
		return nb_shares_accessed_with_any_mapping_nativeAsync(requestId, callback, user_id);
	}

	/**
	 * Count counterpart of list_shares_accessed_with_direct_mapping, keyed by user id.
	 */
	protected native int nb_shares_accessed_with_direct_mapping_native(int user_id);
	protected native int nb_shares_accessed_with_direct_mapping_nativeAsync(int requestId, Object obj2, int user_id);
	public int nb_shares_accessed_with_direct_mapping(int user_id) {
		return nb_shares_accessed_with_direct_mapping_native(user_id);
	}
	public int nb_shares_accessed_with_direct_mappingAsync(int requestId, IAsyncCallback<Integer> callback, int user_id) {
		return nb_shares_accessed_with_direct_mapping_nativeAsync(requestId, callback, user_id);
	}

	/**
	 * Share-side counts are keyed by share id and split the same way into any-mapping and
	 * direct-mapping.
	 */
	protected native int nb_users_accessing_with_any_mapping_native(int share_id);
	protected native int nb_users_accessing_with_any_mapping_nativeAsync(int requestId, Object obj2, int share_id);
	public int nb_users_accessing_with_any_mapping(int share_id) {
		return nb_users_accessing_with_any_mapping_native(share_id);
	}
	public int nb_users_accessing_with_any_mappingAsync(int requestId, IAsyncCallback<Integer> callback, int share_id) {
		return nb_users_accessing_with_any_mapping_nativeAsync(requestId, callback, share_id);
	}

	protected native int nb_users_accessing_with_direct_mapping_native(int share_id);
	protected native int nb_users_accessing_with_direct_mapping_nativeAsync(int requestId, Object obj2, int share_id);
	public int nb_users_accessing_with_direct_mapping(int share_id) {
		return nb_users_accessing_with_direct_mapping_native(share_id);
	}
	public int nb_users_accessing_with_direct_mappingAsync(int requestId, IAsyncCallback<Integer> callback, int share_id) {
		return nb_users_accessing_with_direct_mapping_nativeAsync(requestId, callback, share_id);
	}

	/**
	 * Removal takes the same id order as add_group_access, group then share, but no Access value.
	 */
	protected native void remove_group_access_native(int group_id, int share_id);
	protected native int remove_group_access_nativeAsync(int requestId, Object obj2, int group_id, int share_id);
	public void remove_group_access(int group_id, int share_id) {
		remove_group_access_native(group_id, share_id);
	}
	public int remove_group_accessAsync(int requestId, IAsyncCallback<Void> callback, int group_id, int share_id) {
		return remove_group_access_nativeAsync(requestId, callback, group_id, share_id);
	}

	/**
	 * User removal mirrors remove_group_access with a user id; the Async form reports completion
	 * through an IAsyncCallback of Void.
	 */
	protected native void remove_user_access_native(int user_id, int share_id);
	protected native int remove_user_access_nativeAsync(int requestId, Object obj2, int user_id, int share_id);
	public void remove_user_access(int user_id, int share_id) {
		remove_user_access_native(user_id, share_id);
	}
	public int remove_user_accessAsync(int requestId, IAsyncCallback<Void> callback, int user_id, int share_id) {
		return remove_user_access_nativeAsync(requestId, callback, user_id, share_id);
	}

}
