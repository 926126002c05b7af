/*
 * Firmware-update notification that supplies only the info icon and the update layout to
 * UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class FwUpdateNotification extends UINotification {

    public FwUpdateNotification(Alert alert) {
        super(alert);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_info;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_fw_update;
    }
}
