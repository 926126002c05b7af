/*
 * Shows the Wi-Fi-on-standby layout with its standby icon. It adds no decoration and never calls
 * setDismissable, so it stays not dismissable.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class WifiOnStandbyNotification extends UINotification {

    public WifiOnStandbyNotification(Alert aNotification) {
        super(aNotification);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.icon_wifi_standby;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_wifi_on_standby;
    }

}
