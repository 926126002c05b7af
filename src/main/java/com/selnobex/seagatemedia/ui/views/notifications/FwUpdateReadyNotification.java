/*
 * Firmware-update-ready notification that supplies only the info icon and the ready layout to
 * UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class FwUpdateReadyNotification extends UINotification {

    public FwUpdateReadyNotification(Alert alert) {
        super(alert);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_info;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_fw_update_ready;
    }
}
