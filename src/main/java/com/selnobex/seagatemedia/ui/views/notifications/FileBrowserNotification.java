/*
 * File-browser notification that is always dismissable and supplies only the open-in-browser icon
 * and its layout to UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

public class FileBrowserNotification extends UINotification {

    public FileBrowserNotification(Alert alert) {
        super(alert);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_open_in_browser_white;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_filebrowser;
    }
}
