/*
 * Features-tour notification that is always dismissable and supplies only its icon and layout to
 * UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class FeaturesTourNotification extends UINotification {
    public FeaturesTourNotification(Alert alert) {
        super(alert);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_features_tour;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_features_tour;
    }
}
