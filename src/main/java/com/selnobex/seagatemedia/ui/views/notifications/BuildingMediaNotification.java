/*
 * Shows progress of building the media library from the alert's CountArgument. The same count is
 * formatted into the title text and set as the progress bar value.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.CountArgument;

public class BuildingMediaNotification extends UINotification {

    private CountArgument notification;

    public BuildingMediaNotification(Alert alert) {
        super(alert);
        notification = (CountArgument) alert.getDetails();
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        String text = notificationView.getResources().getText(R.string.building_media_library).toString();
        TextView notificationTitle = (TextView) notificationView.findViewById(R.id.notificationTitle);
        notificationTitle.setText(String.format(text, notification.getValue()));

        ProgressBar progressBar = (ProgressBar) notificationView.findViewById(R.id.progressBar);
        // ProgressBar.setProgress clamps the value to the range from 0 to the bar's max, which is
        // defined by the layout.
        progressBar.setProgress(notification.getValue());
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_indexing;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_building_library;
    }
}
