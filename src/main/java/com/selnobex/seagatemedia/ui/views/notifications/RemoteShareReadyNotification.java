/*
 * Always-dismissable notification for a ready remote share, reading the alert's RemoteShareDetail.
 * After the base decoration it replaces the title with a message that includes the item count.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.RemoteShareDetail;

public class RemoteShareReadyNotification extends UINotification {

    private RemoteShareDetail details;

    public RemoteShareReadyNotification(Alert alert) {
        super(alert);
        details = (RemoteShareDetail) alert.getDetails();
        setDismissable(true);
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        super.decorateInflatedView(notificationView);

        // The item count fills the title format's placeholder, e.g. a count of 3 is formatted into
        // the ready-share title.
        String title = String.format(
                notificationView.getResources().getString(R.string.remote_share_ready_notif_title),
                details.getItemCount());

        TextView notificationTitle = (TextView) notificationView.findViewById(R.id.notificationTitle);
        notificationTitle.setText(title);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_share;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_share;
    }
}
