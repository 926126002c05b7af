/*
 * Shows the remote-access setup layout with its own icon. It adds no view decoration, and unlike
 * the cloud setup notification it can be dismissed by the user.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

/**
 * Notifies the information about setting up remote access.
 */
public class SetupRemoteAccessNotification extends UINotification {

    public SetupRemoteAccessNotification(Alert aNotification) {
        super(aNotification);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_remote_access;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_setup_remote_access;
    }
}
