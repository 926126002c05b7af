/*
 * Mobile-transfers permission notification that supplies only the info icon and its layout to
 * UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class MobileTransfersPermissionNotification extends UINotification {

    public MobileTransfersPermissionNotification(Alert alert) {
        super(alert);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_info;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_mobile_transfers_permission;
    }
}
