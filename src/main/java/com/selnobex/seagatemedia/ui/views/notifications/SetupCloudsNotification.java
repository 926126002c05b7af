/*
 * Shows the cloud-provider setup layout with the clouds icon. It adds no view decoration and never
 * calls setDismissable, so the user cannot dismiss it.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

/**
 * Notifies the information about setting up cloud providers.
 */
public class SetupCloudsNotification extends UINotification {

    public SetupCloudsNotification(Alert aNotification) {
        super(aNotification);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_clouds;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_setup_clouds;
    }

}
