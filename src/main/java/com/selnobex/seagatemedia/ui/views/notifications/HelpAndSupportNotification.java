/*
 * Help-and-support notification that supplies only the info icon and its layout. The constructor
 * is protected, so only this package or a subclass can create it.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class HelpAndSupportNotification extends UINotification {

    protected HelpAndSupportNotification(Alert info) {
        super(info);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_info;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_help_and_support;
    }
}
