/*
 * Shows the telemetry layout with the usage-info icon. It adds no decoration and never calls
 * setDismissable, so it stays not dismissable.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class TelemetryNotification extends UINotification {

    public TelemetryNotification(Alert aNotification) {
        super(aNotification);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_usage_info;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_telemetry;
    }

}
