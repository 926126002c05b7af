/*
 * Reports external storage broadcasts to one static listener, together with the intent's data Uri.
 * A mount gives true; removal, unmount, bad removal or eject give false.
 */
package com.selnobex.seagatemedia.business.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StorageMountBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it. setListener replaces the previous listener,
     * and null silences all reports.
     */
    private static MountListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Uri data = intent.getData();

        if (action.equalsIgnoreCase("android.intent.action.MEDIA_REMOVED")
                || action.equalsIgnoreCase("android.intent.action.MEDIA_UNMOUNTED")
                || action.equalsIgnoreCase("android.intent.action.MEDIA_BAD_REMOVAL")
                ||  action.equalsIgnoreCase("android.intent.action.MEDIA_EJECT")) {
            if(listener != null){
                listener.onMountChanged(false, data);
            }
        }

        // Actions other than the five matched here reach no listener.
        if (action.equalsIgnoreCase("android.intent.action.MEDIA_MOUNTED")) {
            if(listener != null){
                listener.onMountChanged(true, data);
            }
        }
    }

    public static void setListener(MountListener listener) {
        StorageMountBroadcastReceiver.listener = listener;
    }

    public interface MountListener {
        void onMountChanged(boolean val, Uri data);
    }
}
