/*
 * Shows auto-upload progress from the alert's TimeRangeArgument. The constructor reads the details
 * and marks the notification dismissable once end equals start. decorateInflatedView looks up the
 * two text views, sets the fixed title and then calls setTheNumbers to fill the data line.
 * setTheNumbers writes to the notificationData field, so decorateInflatedView has to run before
 * any later call to it.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.autoupload.network.NetworkMonitor;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.TimeRangeArgument;

public class AutoUploadProgressNotification extends UINotification {

    private TimeRangeArgument detail;
    private TextView notificationData;
    private TextView notificationTitle;

    public AutoUploadProgressNotification(Alert alert) {
        super(alert);
        // The details must be a TimeRangeArgument; any other type makes this cast throw
        // ClassCastException.
        detail = (TimeRangeArgument) alert.getDetails();
        if (detail.getEnd() == detail.getStart()) {
            //If the start is the same as the end, complete!
            setDismissable(true);
        }
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        notificationData = (TextView) notificationView.findViewById(R.id.notificationData);
        notificationTitle = (TextView) notificationView.findViewById(R.id.notificationTitle);

        notificationTitle.setText(notificationView.getResources().getString(R.string.auto_upload_progress_notification_title));

        // End is passed as the done count and start as the total.
        setTheNumbers(notificationView, detail.getEnd(), detail.getStart());
    }

    /**
     * Checks run in priority order: low battery shows the battery-suspended text, then 0 of 0
     * shows the plain suspended text, and only otherwise the counts are shown. For example, done 3
     * and outOf 10 put "3" and "10" into the task-queue format string.
     */
    public void setTheNumbers(View notificationView, long done, long outOf) {
        if (NetworkMonitor.getInstance(notificationView.getContext(), true).isLowBattery()) {
            notificationData.setText(notificationView.getResources().getString(R.string.auto_upload_progress_suspended_battery_low));
        } else if (done == 0 && outOf == 0) {
            notificationData.setText(notificationView.getResources().getString(R.string.auto_upload_progress_suspended));
        } else {
            notificationData.setText(String.format(notificationView.getResources().getString(R.string.notification_hint_task_queue), String.valueOf(done), String.valueOf(outOf)));
        }
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_notification_clouds;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_upload_progress;
    }
}
