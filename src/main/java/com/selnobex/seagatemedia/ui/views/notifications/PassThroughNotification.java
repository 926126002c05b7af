/*
 * Pass-through warning notification that is always dismissable and supplies only the warning icon
 * and its layout.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class PassThroughNotification extends UINotification {

    public PassThroughNotification(Alert alert) {
        super(alert);
        // Sets the inherited flag directly, where the other notifications call setDismissable.
        isDismissable = true;
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_warning;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_pass_through;
    }
}
