/*
 * Always dismissable, pairing the open-in-browser icon with the web board layout and leaving view
 * decoration to UINotification.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

/**
 * UINotification derivative that supports web board.
 */

public class OpenWebBoardNotification extends UINotification {

    public OpenWebBoardNotification(Alert alert) {
        super(alert);
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_open_in_browser_white;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_web_board;
    }
}
