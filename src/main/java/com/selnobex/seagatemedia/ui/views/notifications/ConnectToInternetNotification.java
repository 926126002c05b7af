/*
 * Asks the user to connect to the internet, putting the value from the alert's NameArgument into
 * the connect message when the view is decorated.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.NameArgument;

public class ConnectToInternetNotification extends UINotification {

    private NameArgument notificationDetail;

    public ConnectToInternetNotification(Alert alert) {
        super(alert);
        notificationDetail = (NameArgument) alert.getDetails();
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        // The message is written into the view with id notificationDetail, even though the local
        // variable is named notificationTitle.
        TextView notificationTitle = (TextView) notificationView.findViewById(R.id.notificationDetail);
        notificationTitle.setText(String.format(notificationView.getResources().getString(R.string.conn_actions_connect_sw_to_internet),
                notificationDetail.getValue())
        );
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_conn_to_internet;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_conn_to_internet;
    }
}
