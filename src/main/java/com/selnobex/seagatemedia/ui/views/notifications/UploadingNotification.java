/*
 * Shows upload queue progress from a TimeRangeArgument in the alert's details. The end value is
 * the total and the start value is the done count. decorateInflatedView caches the data text view
 * and writes both numbers into a formatted string.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.TimeRangeArgument;

public class UploadingNotification extends UINotification {

    private TimeRangeArgument detail;

    private TextView notificationData;

    public UploadingNotification(Alert aNotification) {
        super(aNotification);
        detail = ((TimeRangeArgument)getAppNotification().getDetails());

        // Only a finished queue can be dismissed: start 5 and end 5 makes it dismissable, while
        // start 3 and end 5 does not.
        if (detail.getEnd() == detail.getStart()) {
            setDismissable(true);
        }
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_upload;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_upload_progress;
    }

    @Override
    public void decorateInflatedView(final View inflatedView) {
        notificationData = (TextView)inflatedView.findViewById(R.id.notificationData);
        setTheNumbers(inflatedView, detail.getEnd(), detail.getStart());
    }

    /**
     * Needs decorateInflatedView to have run first, because notificationData is null until then;
     * the total goes into the format before the done count.
     */
    public void setTheNumbers(final View inflatedView, final long total, final long done) {
        notificationData.setText(String.format(inflatedView.getResources()
                .getString(R.string.notification_hint_task_queue),
                String.valueOf(total), String.valueOf(done)));
    }
}
