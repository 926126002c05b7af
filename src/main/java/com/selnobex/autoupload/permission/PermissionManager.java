/*
 * Keeps a process-wide flag for whether storage permission is granted and reports each refresh to
 * weakly held listeners. Construction or refreshStorageState re-checks the permission, passes the
 * previous and new flags to listeners, and then stores the new flag. Below API 23, storage always
 * counts as granted.
 */
package com.selnobex.autoupload.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selnobex.autoupload.callback.UploadListener;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class PermissionManager {

    /**
     * Static, so every instance and isStorageAllowed share it; it starts true where no runtime
     * permission exists.
     */
    private static volatile boolean storageGranted = !isRuntimePermissionRequired();

    private Vector<WeakReference<UploadListener>> listeners = new Vector<WeakReference<UploadListener>>();
    private final Context context;

    public PermissionManager(Context context) {
        this.context = context;
        refreshStorageState();
    }

    public void refreshStorageState() {
        boolean bStorageGranted = checkPermission(Permission.STORAGE);
        updateStorageState(bStorageGranted);
    }

    private void updateStorageState(boolean bStorageGranted) {
        // Listeners are notified before the assignment so they see the previous value, and they
        // are told even when nothing changed.
        notifyListeners(storageGranted, bStorageGranted);
        storageGranted = bStorageGranted;
    }

    public static boolean isStorageAllowed() {
        return !isRuntimePermissionRequired() || storageGranted;
    }

    private synchronized void notifyListeners(boolean prevState, boolean newState) {
        // Weak references let listeners be collected; cleared ones are skipped.
        for (WeakReference<UploadListener> item : listeners) {
            UploadListener listener = item.get();
            if (listener != null) {
                listener.onUploadStateChanged(Permission.STORAGE, prevState, newState);
            }
        }
    }

    @SuppressLint("NewApi")
    synchronized public boolean checkPermission(Permission permission) {
        return !isRuntimePermissionRequired()
                || android.support.v4.content.ContextCompat.checkSelfPermission(context, permission.getPermissions()[0])
                        == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean isRuntimePermissionRequired() {
        // LOLLIPOP_MR1 is API 22, so runtime checks apply from API 23 onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
