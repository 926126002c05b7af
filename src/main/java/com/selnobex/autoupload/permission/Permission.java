/*
 * Maps a permission group to its Android manifest permission strings; STORAGE covers reading and
 * writing external storage.
 */
package com.selnobex.autoupload.permission;

import android.Manifest;

public enum Permission {

    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    private final String[] permissions;

    Permission(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return this.permissions;

    }
}
