/*
 * Rate-app notification that is always dismissable and supplies only the rate icon and its layout
 * to UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class RateAppNotification extends UINotification {

    public RateAppNotification(Alert alert) {
        super(alert);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_rate;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_rate_app;
    }
}
