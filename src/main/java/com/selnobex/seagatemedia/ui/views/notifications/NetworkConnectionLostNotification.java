/*
 * Notification for a lost network connection that supplies only the error icon and its layout to
 * UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class NetworkConnectionLostNotification extends UINotification {
    public NetworkConnectionLostNotification(Alert alert) {
        super(alert);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_error;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_network_connection_lost;
    }
}
