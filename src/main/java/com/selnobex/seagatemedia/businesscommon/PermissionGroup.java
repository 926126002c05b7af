/*
 * Groups Android runtime permissions into three named sets (storage read and write, phone state,
 * and audio recording) and maps single permission strings back to those sets. fromPermission scans
 * the groups in declaration order and returns the first one that lists the string, so a permission
 * placed in two groups would resolve to the earlier one. The static getters each return a new
 * mutable list holding a preset combination of groups.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.Manifest;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum PermissionGroup {
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    PHONE(Manifest.permission.READ_PHONE_STATE),
    MICROPHONE(Manifest.permission.RECORD_AUDIO);

    PermissionGroup(String... permissions) {
        this.permissions = permissions;
    }

    private final String[] permissions;

    /**
     * Returns the enum's own array rather than a copy, so writing into it changes the group for
     * every caller.
     */
    public String[] getPermissions() {
        return this.permissions;
    }

    /**
     * Returns null for a null or empty string and for any permission no group lists; e.g.
     * WRITE_EXTERNAL_STORAGE matches the second entry of STORAGE and yields STORAGE.
     */
    public static PermissionGroup fromPermission(String permission) {
        if (TextUtils.isEmpty(permission))
            return null;

        //noinspection ConstantConditions
        for (PermissionGroup permissionGroup: PermissionGroup.values()) {
            for (String groupPermission: permissionGroup.getPermissions()) {
                if (permission.equals(groupPermission))
                    return permissionGroup;
            }
        }

        return null;
    }

    /**
     * Each call builds a fresh ArrayList of every group in declaration order, so callers may
     * modify it.
     */
    public static List<PermissionGroup> getAll() {
        List<PermissionGroup> permissionGroups = new ArrayList<>();
        final PermissionGroup[] permissionGroupsValues = PermissionGroup.values();
        Collections.addAll(permissionGroups, permissionGroupsValues);

        return permissionGroups;
    }

    public static List<PermissionGroup> getStorageAndPhone() {
        List<PermissionGroup> permissionGroups = new ArrayList<>();

        permissionGroups.add(PermissionGroup.STORAGE);
        permissionGroups.add(PermissionGroup.PHONE);

        return permissionGroups;
    }

    public static List<PermissionGroup> getStorageOnly() {
        List<PermissionGroup> permissionGroups = new ArrayList<>();

        permissionGroups.add(PermissionGroup.STORAGE);

        return permissionGroups;
    }

    public static List<PermissionGroup> getPhoneOnly() {
        List<PermissionGroup> permissionGroups = new ArrayList<>();

        permissionGroups.add(PermissionGroup.PHONE);

        return permissionGroups;
    }

    public static List<PermissionGroup> getMicrophoneOnly() {
        List<PermissionGroup> permissionGroups = new ArrayList<>();

        permissionGroups.add(PermissionGroup.MICROPHONE);

        return permissionGroups;
    }
}
