/*
 * Notification for auto-upload alerts that adds no view decoration of its own and only supplies
 * the cloud icon and the auto-upload layout to UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class AutoUploadNotification extends UINotification {

    public AutoUploadNotification(Alert info) {
        super(info);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_clouds;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_auto_upload;
    }

}
