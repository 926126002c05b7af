/*
 * Device-security notification that adds no view decoration of its own and only supplies the
 * security icon and layout to UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class DeviceSecurityNotification extends UINotification {

    public DeviceSecurityNotification(Alert alert) {
        super(alert);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_security;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_device_security;
    }
}
