/*
 * Shows the server-zombie layout with the error icon. It adds no decoration and never calls
 * setDismissable, so it stays not dismissable.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class ServerZombieNotification extends UINotification {

    public ServerZombieNotification(Alert aNotification) {
        super(aNotification);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_error;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_server_zombie;
    }

}
