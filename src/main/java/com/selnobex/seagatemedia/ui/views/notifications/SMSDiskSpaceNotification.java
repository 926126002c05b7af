/*
 * Builds the view for a server disk-space alert. The constructor reads the alert's details as a
 * SelectionArgument and makes the notification dismissable. When the base class inflates the
 * layout, decorateInflatedView picks the title and message by alert type, then writes one line per
 * partition giving its name and free space. Low-disk-space alerts list every item, and disk-full
 * alerts list only the selected ones.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.FileEntry;
import com.selnobex.seagatemedia.uicommon.args.SelectionArgument;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * This notification implementation displays information related to low or no
 * disk space on the server, together with the free space of the affected
 * partitions.
 */
public class SMSDiskSpaceNotification extends UINotification {

    private SelectionArgument notificationDetail;

    public SMSDiskSpaceNotification(Alert aNotification) {
        super(aNotification);
        // The alert's details must be a SelectionArgument, or this cast throws a
        // ClassCastException while the notification is being built.
        notificationDetail = (SelectionArgument) getAppNotification().getDetails();
        setDismissable(true);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_error;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_low_disk_space;
    }

    @Override
    public void decorateInflatedView(final View inflatedView) {
        // Starts empty, so any alert type other than the two handled below leaves the disk-details
        // text empty and keeps the layout's own title and message.
        List<FileEntry> srcList = new ArrayList<FileEntry>();
        if (getAppNotification().getType() == NotificationType.SERVER_LOW_DISK_SPACE) {
            // Low disk space
            ((TextView)inflatedView.findViewById(R.id.notificationTitle))
                    .setText(inflatedView.getResources().getString(R.string.notification_low_disk_space_title));
            ((TextView)inflatedView.findViewById(R.id.notificationDetail))
                    .setText(inflatedView.getResources().getString(R.string.notification_low_disk_space_msg));
            srcList = notificationDetail.getItems();
        } else if (getAppNotification().getType() == NotificationType.SERVER_DISK_FULL) {
            // No disk space
            ((TextView)inflatedView.findViewById(R.id.notificationTitle))
                    .setText(inflatedView.getResources().getString(R.string.notification_no_disk_space_title));
            // A selected argument gets the primary-partition message, and an unselected one gets
            // the other-partition message.
            if (notificationDetail.isSelected()) {
                // If current selected partition runs out of disk space
                ((TextView) inflatedView.findViewById(R.id.notificationDetail))
                        .setText(inflatedView.getResources().getString(R.string.notification_no_disk_space_primary_msg));
            } else {
                // Otherwise
                ((TextView) inflatedView.findViewById(R.id.notificationDetail))
                        .setText(inflatedView.getResources().getString(R.string.notification_no_disk_space_other_partition_msg));
            }
            srcList = notificationDetail.getSelectedItems();
        }

        // Prepare partition information
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < srcList.size(); i++) {
            FileEntry entry = srcList.get(i);
            // Partition Name
            if (entry.getName().equalsIgnoreCase("1")) {
                sb.append(inflatedView.getResources().getString(R.string.notification_low_disk_space_primary));
            } else {
                sb.append(inflatedView.getResources().getString(R.string.notification_low_disk_space_partition));
            }
            sb.append(" ");
            sb.append(entry.getName());
            // Free Disk Space
            sb.append(": ");
            sb.append(inflatedView.getResources().getString(R.string.settings_storage_free));
            sb.append(": ");
            // The entry's modified-time value is what gets formatted as the free size, so an entry
            // named "2" yields "<partition label> 2: <free label>: <formatted size>".
            sb.append(MediaUtils2.formatFileSizeWithSpace(entry.getModifiedTime()));
            // Every line, the last included, ends with a newline, so a non-empty text has a
            // trailing line break.
            sb.append("\n");
        }
        ((TextView)inflatedView.findViewById(R.id.notificationDiskDetails))
            .setText(sb.toString());
    }

}
