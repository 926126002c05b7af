/*
 * Callback reporting, for one permission group, whether it was granted, plus a userAction flag.
 */
package com.selnobex.seagatemedia.businesscommon;

public interface PermissionResultListener {
    void onPermissionResult(PermissionGroup permissionGroup, boolean granted, boolean userAction);
}
