/*
 * Incoming-share notification that is always dismissable and chooses its text each time the view
 * is decorated. The text depends on whether the source is connected and, if it is, on the firmware
 * generation. Each of the three branches sets both the data and the detail lines.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class IncomingShareAvailableNotification extends UINotification {
    private TextView notificationData;
    private TextView notificationDetails;

    public IncomingShareAvailableNotification(Alert alert) {
        super(alert);
        setDismissable(true);
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        notificationData = (TextView) notificationView.findViewById(R.id.notificationData);
        notificationDetails = (TextView) notificationView.findViewById(R.id.notificationDetail);

        // Connection state is read when the view is decorated, not when the notification is built.
        boolean isDongleConncted = ServiceLocator.get
                (BusinessManager.class).sourceHelper.isConnected();

        if (isDongleConncted) {
            // Phoenix first-generation firmware or newer shows the upload-not-supported message
            // with the device name.
            if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)) {
                String dataFormat = notificationView.getContext().getString(R.string.incoming_share_notification_upload_not_supported);
                String productName = ServiceLocator.get(BusinessManager.class).appState.getDevice().getName();
                notificationData.setText(String.format(dataFormat, productName));
                // The detail line is set to empty so nothing shows below the data line in this
                // case.
                notificationDetails.setText("");
            } else {
                // Older firmware shows the connected message with the device name plus a fixed
                // detail line.
                String dataFormat = notificationView.getContext().getString(R.string.incoming_share_notification_data_connected);
                String productName = ServiceLocator.get(BusinessManager.class).appState.getDevice().getName();
                notificationData.setText(String.format(dataFormat, productName));
                notificationDetails.setText(notificationView.getContext().getString(R.string.incoming_share_notification_detail_connected));
            }
        } else {
            // When the source is not connected, the message uses no device name and the detail
            // line is emptied.
            notificationData.setText(notificationView.getContext().getString(R.string.incoming_share_notification_data_disconnected));
            notificationDetails.setText("");
        }
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_share;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_incoming_share_available;
    }
}
