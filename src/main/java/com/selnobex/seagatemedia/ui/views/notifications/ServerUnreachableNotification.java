/*
 * Shows the server-unreachable layout with the error icon. It never calls setDismissable, so it
 * keeps the base default of not dismissable.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class ServerUnreachableNotification extends UINotification {

    public ServerUnreachableNotification(Alert aNotification) {
        super(aNotification);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_error;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_server_unreachable;
    }
}
