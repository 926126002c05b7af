/*
 * Shows the progress of a file-operation batch using the alert's PlaybackArgument. Length and
 * position hold the task counts, source holds the batch action, the end and start offsets hold the
 * batch counts, and the repeat flag marks a directory rename. The constructor marks the
 * notification dismissable when position reaches length. decorateInflatedView binds the two text
 * views and then calls setTheNumbers, which writes both lines and depends on those fields being
 * bound.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.PlaybackArgument;

public class FileOperationsNotification extends UINotification {

    private PlaybackArgument detail;
    private TextView notificationBatchData;
    private TextView notificationTasksData;

    public FileOperationsNotification(Alert alert) {
        super(alert);

        detail = (PlaybackArgument) alert.getDetails();
        // Completion means position equals length, for example 5 of 5 tasks.
        if (detail.getLength() == detail.getPosition()) {
            //If the position reached the length, complete!
            setDismissable(true);
        }
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        notificationBatchData = (TextView) notificationView.findViewById(R.id.notificationBatchData);
        notificationTasksData = (TextView) notificationView.findViewById(R.id.notificationTasksData);
        // Length is passed as tasks done and position as tasks total, while the end offset becomes
        // totalDone and the start offset becomes batchTotal.
        setTheNumbers(notificationView, detail.getLength(), detail.getPosition(), getOperationName(notificationView, detail.getSource()), detail.getEndOffset(), detail.getStartOffset(), detail.isRepeat());
    }

    /**
     * The batch line uses the directory-rename format when the flag is set and the general format
     * otherwise, and both formats take the operation name, totalDone and batchTotal. The tasks
     * line always uses the task-queue format, e.g. 2 and 5 give the arguments "2" and "5".
     */
    public void setTheNumbers(View notificationView, long tasksDone, long tasksTotal, String currentOperation, long totalDone, long batchTotal, boolean isDirectoryRename) {

        if (isDirectoryRename) {
            notificationBatchData.setText(String.format(notificationView.getResources().getString(R.string.notification_hint_file_operation_dir_rename),
                    currentOperation, String.valueOf(totalDone), String.valueOf(batchTotal))
            );
        } else {
            notificationBatchData.setText(String.format(notificationView.getResources().getString(R.string.notification_hint_file_operation),
                    currentOperation, String.valueOf(totalDone), String.valueOf(batchTotal))
            );
        }

        notificationTasksData.setText(String.format(notificationView.getResources().getString(R.string.notification_hint_task_queue),
                String.valueOf(tasksDone), String.valueOf(tasksTotal))
        );
    }

    /**
     * Maps the batch action to a verb label, returning "" for a null action or an action not
     * listed, so the format strings still get a string argument.
     */
    private String getOperationName(View notificationView, BatchFile.BatchAction batchAction) {

        String operationName = "";
        if (batchAction != null) {

            switch (batchAction) {
                case COPY_FILES_AND_FOLDERS:
                    operationName = notificationView.getResources().getString(R.string.notification_hint_task_copy);
                    break;
                case MOVE_FILES_AND_FOLDERS:
                    operationName = notificationView.getResources().getString(R.string.notification_hint_task_cut);
                    break;
                case RENAME_FILES_AND_FOLDERS:
                // Renaming a music or photo playlist uses the same rename label as renaming files.
                case RENAME_MUSIC_PLAYLIST:
                case RENAME_PHOTO_PLAYLIST:
                    operationName = notificationView.getResources().getString(R.string.notification_hint_task_rename);
                    break;
                case DELETE_FILES_AND_FOLDERS:
                // Deleting any album type or playlist uses the same delete label as deleting
                // files.
                case DELETE_MUSIC_ALBUMS:
                case DELETE_PHOTO_ALBUMS:
                case DELETE_VIDEO_ALBUMS:
                case DELETE_DOC_ALBUMS:
                case DELETE_MUSIC_PLAYLIST:
                case DELETE_PHOTO_PLAYLIST:
                    operationName = notificationView.getResources().getString(R.string.notification_hint_task_delete);
                    break;
            }
        }

        return operationName;
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_copy;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_file_operation_progress;
    }
}
