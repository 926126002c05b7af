/*
 * Shows the SD-card-available layout with the micro-SD icon. It adds no decoration to the inflated
 * view, and the user can dismiss it.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

/**
 * Notifies the user that an sd card is available.
 */
public class SdCardAvailableNotification extends UINotification {

    public SdCardAvailableNotification(Alert aNotification) {
        super(aNotification);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ico_micro_sd;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_sdcard_available;
    }

}
