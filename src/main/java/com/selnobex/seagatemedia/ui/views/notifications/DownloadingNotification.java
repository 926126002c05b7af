/*
 * Shows download progress from the alert's RangeArgument. The constructor marks the notification
 * dismissable when end equals start, and decorateInflatedView binds the data view before
 * setTheNumbers fills it, so that order is required.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.RangeArgument;

public class DownloadingNotification extends UINotification {

    private RangeArgument detail;
    private TextView notificationData;

    public DownloadingNotification(Alert info) {
        super(info);
        detail = (RangeArgument) info.getDetails();
        if (detail.getEnd() == detail.getStart()) {
            //If the start is the same as the end, complete!
            setDismissable(true);
        }
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        notificationData = (TextView) notificationView.findViewById(R.id.notificationData);
        // End is passed as the done count and start as the total.
        setTheNumbers(notificationView, detail.getEnd(), detail.getStart());
    }

    /**
     * Puts both counts into the task-queue format string, e.g. done 4 and outOf 9 give the
     * arguments "4" and "9".
     */
    public void setTheNumbers(View notificationView, long done, long outOf) {
        notificationData.setText(String.format(notificationView.getResources().getString(R.string.notification_hint_task_queue),
                String.valueOf(done), String.valueOf(outOf)));
    }


    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_download;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_download_progress;
    }
}
