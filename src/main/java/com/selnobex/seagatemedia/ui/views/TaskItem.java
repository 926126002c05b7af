/*
 * Renders one row for a transfer or batch file operation held in a TaskHolder: its name, state
 * icon, sizes, estimate text, progress bar and pause, resume and stop buttons. setValue stores the
 * holder and calls updateView, which branches by type. Downloads and uploads go through
 * updateForTransfers, either to the pending layout or to updateTransfersProgress. BatchFile
 * holders set a hint title and go through updateUIComponents. While attached to a window the row
 * listens on the EventDispatcher for code 95 and redraws through the same updateView path. Button
 * clicks report to the ItemActionListener, so setListener must be called before any button is
 * used.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.UploadItem;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;

import java.util.List;

/**
 * Implements Handler.Callback so uiHandler delivers dispatcher messages to handleMessage on the
 * thread that constructed the view.
 */
public class TaskItem extends RelativeLayout implements Handler.Callback,
        View.OnClickListener {

    private ImageView thumbnail;

    private ImageView operationIcon;

    private TextView fileName;

    private CustomProgressBar progressBar;

    private TextView downloadedSize;

    private TextView of;

    private TextView totalSize;

    private TextView estimation;

    private ImageButton pauseBtn;

    private ImageButton resumeBtn;

    private ImageButton cancelBtn;

    /**
     * Item currently shown; it may be null, in which case setValue skips every view update.
     */
    private TaskHolder taskHolder;

    /**
     * Set when an in-progress item has a non-empty remote path; it decides whether the size labels
     * and "of" are shown instead of the generic transfer text.
     */
    private boolean hasEstimation;

    /**
     * True from a resume click or an IN_PROGRESS state until pause, stop, failure or another state
     * clears it; it keeps pause visible and resume hidden before the store reports IN_PROGRESS.
     */
    private boolean isTaskStarting;

    /**
     * Records whether the bar currently wears the error drawable, so the in-progress drawable is
     * put back only once; it is written both inside posted runnables and directly.
     */
    private volatile boolean wasFailedProgress;

    /**
     * Bound to this view's handleMessage; the same instance must be passed to register and
     * unregister.
     */
    private Handler uiHandler = new Handler(this);

    private ItemActionListener listener;

    /**
     * Action reported to the listener; RESUME is sent only from resumeDownload.
     */
    public enum ActionButton {
        PAUSE, RESUME, STOP
    }

    /**
     * Receives the holder and the pressed button; the row only adjusts its own buttons, and the
     * transfer change itself is left to the listener.
     */
    public interface ItemActionListener {
        public void onActionClicked(TaskHolder item, ActionButton button);
    }

    public TaskItem(Context context) {
        super(context);
    }

    public TaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookup is skipped in the layout editor, so in edit mode every view field stays
        // null.
        if (!isInEditMode()) {
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            operationIcon = (ImageView) findViewById(R.id.operationIcon);
            pauseBtn = (ImageButton) findViewById(R.id.pauseBtn);
            resumeBtn = (ImageButton) findViewById(R.id.resumeBtn);
            // The stop button's id is stopBtn but the field is cancelBtn; onClick matches on
            // R.id.stopBtn.
            cancelBtn = (ImageButton) findViewById(R.id.stopBtn);
            pauseBtn.setOnClickListener(this);
            resumeBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            fileName = (TextView) findViewById(R.id.fileName);
            progressBar = (CustomProgressBar) findViewById(R.id.progressBar);
            downloadedSize = (TextView) findViewById(R.id.downloaded_size);
            of = (TextView) findViewById(R.id.of);
            totalSize = (TextView) findViewById(R.id.total_size);
            estimation = (TextView) findViewById(R.id.estimation);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dispatcher messages with code 95 reach handleMessage, which redraws the row.
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering the same handler on detach stops a detached row from receiving redraws.
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * Resets the bar to 0 only when a different operation id replaces an existing holder, e.g. a
     * recycled row moving from operation 7 to 9; the same id keeps its progress. A null holder is
     * stored but leaves the views as they were.
     */
    public void setValue(TaskHolder taskHolder) {
        if (taskHolder != null && this.taskHolder != null
                && this.taskHolder.getOperationId() != taskHolder.getOperationId()) {
            progressBar.setProgress(0);
        }
        this.taskHolder = taskHolder;
        if (this.taskHolder != null) {
            updateView();
        }
    }

    /**
     * Central refresh for buttons and labels: a pending download gets the waiting layout, while
     * every other DownloadFile, UploadFile and BatchFile goes to updateButtonsStateAndText. Null
     * and other holder types change nothing.
     */
    private void updateUIComponents() {
        if (taskHolder != null) {
            if (taskHolder instanceof DownloadFile) {
                if (((DownloadFile) taskHolder).isPending()) {
                    updateForPending();
                } else {
                    updateButtonsStateAndText();
                }
            } else if (taskHolder instanceof UploadFile) {
                updateButtonsStateAndText();
            } else if (taskHolder instanceof BatchFile) {
                updateButtonsStateAndText();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pauseBtn:
                // pause transfer operation
                isTaskStarting = false;
                if (taskHolder != null) {
                    listener.onActionClicked(taskHolder, ActionButton.PAUSE);
                }
                // Buttons are swapped at once instead of waiting for the state change;
                // updateUIComponents then recomputes them from the current state and
                // isTaskStarting, now false.
                resumeBtn.setVisibility(VISIBLE);
                pauseBtn.setVisibility(GONE);
                updateUIComponents();
                // Passing true clears only the estimate text and keeps the byte counts of the
                // paused transfer.
                resetTimeEstimationParams(true);
                break;
            case R.id.resumeBtn:
                // resume transfer operation or check pending
                (ServiceLocator.get(BusinessManager.class)).transferManager.refresh();
                // A bar still at 0 spins as indeterminate until progress arrives, e.g. a resume at
                // 0% spins while one at 40% keeps its bar.
                if (progressBar.getProgress() == 0) {
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setIndeterminate(false);
                }
                resumeDownload();
                break;
            case R.id.stopBtn:
                // stop transfer operation
                isTaskStarting = false;
                if (taskHolder != null) {
                    listener.onActionClicked(taskHolder, ActionButton.STOP);
                }
                updateUIComponents();
                // Stop zeroes the bar and passes false, so both size labels also reset to 0.0.
                progressBar.setProgress(0);
                resetTimeEstimationParams(false);
                break;
            default:
                break;
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sums the bytes still to fetch for every other download that is in progress, not started or
     * paused, adds this item's remainder and compares the total with free secondary storage.
     * Example: others need 300 and 200 bytes and this one has 1000 of 1500 done, so available
     * bytes must exceed 1000. A non-null taskHolder is cast to DownloadFile throughout.
     */
    private void resumeDownload() {
        long currentlyDonwloading = 0;
        List<DownloadFile> downloads = ServiceLocator.get(DownloadFileStore.class).getItems();
        // Iteration holds the list's monitor, so it is serialized with any other code synchronized
        // on the same list.
        synchronized (downloads) {
            for (DownloadFile item : downloads) {
                if (item != null && (item.getState() == TransferState.IN_PROGRESS || item.getState() == TransferState.NOT_STARTED
                        || item.getState() == TransferState.PAUSED)
                        && taskHolder != null
                        && !item.getFilePath().equalsIgnoreCase(((DownloadFile) taskHolder).getFilePath())) {
                    currentlyDonwloading += (item.getTotalBytes() - item.getOffset());
                }
            }
            long remainingSizeOfResumingItenm = taskHolder != null ? (((DownloadFile) taskHolder)
                    .getTotalBytes() - ((DownloadFile) taskHolder).getOffset()) : 0;
            long sizeThatAllInProgressDownloadsWillTake = currentlyDonwloading
                    + remainingSizeOfResumingItenm;
            if (taskHolder != null) {
                // The check is strictly greater, so when free space equals the total the resume is
                // refused with the disk-full toast.
                if (SecondaryStorageDetector.getAvailableBytesForPath() > sizeThatAllInProgressDownloadsWillTake) {
                    // An item already pending only shows the waiting layout; nothing is sent to
                    // the listener.
                    if (((DownloadFile) taskHolder).isPending()) {
                        updateForPending();
                        isTaskStarting = false;
                        return;
                    } else if (taskHolder != null
                            && ((((DownloadFile) taskHolder).isWanTransfer() && ServiceLocator.get(DownloadFileStore.class)
                            .shouldWaitOnWan((DownloadFile) taskHolder))
                            || (!((DownloadFile) taskHolder).isWanTransfer() && ServiceLocator.get(DownloadFileStore.class)
                            .shouldWaitOnLan((DownloadFile) taskHolder)))) {
                        // When the store says this WAN or LAN transfer must wait, the item is
                        // marked pending, saved and queued instead of resumed.
                        isTaskStarting = false;
                        ((DownloadFile) taskHolder).setInPending(true);
                        updateForPending();
                        taskHolder.update();
                        taskHolder.addInQueue();
                        return;
                    }
                    // Paused items, and failed ones that were not canceled, clear the pending flag
                    // and are saved before RESUME is sent; any other state first resets the
                    // estimate and byte labels, then sends RESUME.
                    if (taskHolder != null
                            && (taskHolder.getState() == TransferState.PAUSED || (taskHolder
                            .getState() == TransferState.FAILED && !((DownloadFile) taskHolder)
                            .isCanceled()))) {
                        if (taskHolder != null) {
                            ((DownloadFile) taskHolder).setInPending(false);
                            taskHolder.update();
                            listener.onActionClicked(taskHolder, ActionButton.RESUME);
                            resumeBtn.setVisibility(GONE);
                            pauseBtn.setVisibility(VISIBLE);
                            // Keeps pause visible and resume hidden until a state update reports
                            // IN_PROGRESS.
                            isTaskStarting = true;
                        }
                    } else {
                        resetTimeEstimationParams(false);
                        listener.onActionClicked(taskHolder, ActionButton.RESUME);
                        resumeBtn.setVisibility(GONE);
                        pauseBtn.setVisibility(VISIBLE);
                        isTaskStarting = true;
                    }
                } else {
                    // Not enough space: nothing is sent to the listener, the labels are reset and
                    // the user gets a long toast.
                    isTaskStarting = false;
                    resetTimeEstimationParams(false);
                    Toast.makeText(
                            getContext(),
                            getContext().getString(
                                    R.string.cirrus_disk_full_alert_dialog_message),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Chooses icon and title by holder type; BatchFile rows take their title from the completion
     * message instead of a file name, and other types change nothing.
     */
    private void updateView() {
        if (taskHolder instanceof DownloadFile) {
            operationIcon.setImageResource(R.drawable.base_operation_download);
            this.fileName.setText(((DownloadFile) taskHolder).getName());
            updateForTransfers();
        } else if (taskHolder instanceof UploadFile) {
            operationIcon.setImageResource(R.drawable.base_operation_upload);
            this.fileName.setText(((UploadFile) taskHolder).getFileName());
            updateForTransfers();
        } else if (taskHolder instanceof BatchFile) {
            setBatchTaskHintState(((BatchFile) taskHolder).getCompletionListener());
            updateForFileOperations();
        }
    }

    /**
     * true, used on pause, keeps the byte labels; false also writes 0.0 into both size labels.
     */
    private void resetTimeEstimationParams(boolean isItemPausedAction) {
        this.estimation.setText("");
        if (!isItemPausedAction) {
            downloadedSize.setText("0.0");
            totalSize.setText("0.0");
        }
    }

    /**
     * Each case sets flags at once but posts its UI work to run later on the view's message queue,
     * so those runnables and updateUIComponents read the flags set here. The queued-upload check
     * at the end runs immediately, before any posted runnable.
     */
    private void updateTransfersProgress() {
        switch (taskHolder.getState()) {
            case IN_PROGRESS:
                isTaskStarting = true;
                post(new Runnable() {

                    public void run() {
                        if (taskHolder != null) {
                            // hasEstimation becomes true only when the item, cast to UploadItem,
                            // has a non-empty remote path; the labels then show the getRemoteId
                            // text and the remote path followed by the estimation string.
                            if (!TextUtils.isEmpty(((UploadItem) taskHolder)
                                    .getRemotePath())) {
                                hasEstimation = true;
                                // While the item reports paused the bar gets the error drawable;
                                // once it no longer does, the in-progress drawable is restored a
                                // single time.
                                if (((UploadItem) taskHolder).isPaused()) {
                                    progressBar.setProgressDrawable(getResources().getDrawable(
                                            R.drawable.transfer_error_bg));
                                    wasFailedProgress = true;
                                } else {
                                    if (wasFailedProgress) {
                                        progressBar
                                                .setProgressDrawable(getResources().getDrawable(
                                                        R.drawable.transfer_in_progress_bg));
                                        wasFailedProgress = false;
                                    }
                                }
                                if (downloadedSize
                                        .getVisibility() != VISIBLE) {
                                    downloadedSize
                                            .setVisibility(VISIBLE);
                                }
                                downloadedSize.setText(((UploadItem) taskHolder)
                                        .getRemoteId());
                                if (totalSize.getVisibility() != VISIBLE) {
                                    totalSize
                                            .setVisibility(VISIBLE);
                                }
                                estimation.setText(((UploadItem) taskHolder)
                                        .getRemotePath()
                                        + " "
                                        + getContext()
                                        .getString(R.string.cirrus_estimation_text));
                            }
                            updateUIComponents();
                            // Ends the indeterminate spin that a resume click at 0% started.
                            if (progressBar.isIndeterminate()) {
                                progressBar.setIndeterminate(false);
                            }
                        }
                    }
                });
                break;
            case FAILED:
                // Failure drops isTaskStarting so resume can show again, and the posted refresh
                // zeroes the bar.
                isTaskStarting = false;
                post(new Runnable() {

                    public void run() {
                        updateUIComponents();
                        progressBar.setProgress(0);
                    }
                });
                break;
            case PAUSED:
                // Only downloads refresh on pause, and isTaskStarting is cleared only for
                // resumable ones, so a non-resumable paused download whose flag is still true
                // keeps pause visible.
                if (taskHolder instanceof DownloadFile) {
                    if (taskHolder != null && ((DownloadFile) taskHolder).isResumable()) {
                        isTaskStarting = false;
                    }
                    post(new Runnable() {

                        public void run() {
                            updateUIComponents();
                        }
                    });
                }
                break;
            default:
                // NOT_STARTED, FINISHED and any other state clear both flags and zero the bar.
                isTaskStarting = false;
                hasEstimation = false;
                post(new Runnable() {

                    @Override
                    public void run() {
                        updateUIComponents();
                        progressBar.setProgress(0);
                    }
                });
        }

        // Queued uploads never show cancel, pause or resume.
        if (taskHolder instanceof UploadFile && ((UploadFile) taskHolder).isQueued()) {
            cancelBtn.setVisibility(GONE);
            pauseBtn.setVisibility(GONE);
            resumeBtn.setVisibility(GONE);
        }
    }

    private void updateFileOperationProgress() {
        updateUIComponents();
    }

    /**
     * Shows the waiting icon and hides pause, resume and every size and estimate label; cancel
     * stays visible unless the holder is a queued upload.
     */
    private void updateForPending() {
        if (taskHolder != null && taskHolder instanceof UploadFile && ((UploadFile) taskHolder).isQueued()) {
            cancelBtn.setVisibility(GONE);
        } else {
            cancelBtn.setVisibility(VISIBLE);
        }
        operationIcon.setImageResource(R.drawable.overlay_waiting_button);
        pauseBtn.setVisibility(View.GONE);
        resumeBtn.setVisibility(View.GONE);
        downloadedSize.setVisibility(View.GONE);
        of.setVisibility(View.GONE);
        totalSize.setVisibility(View.GONE);
        estimation.setVisibility(View.GONE);
    }

    /**
     * UploadItem holders get visibility driven by their state; every other holder gets only cancel
     * and, for a BatchFile with a progress listener, that listener's icon.
     */
    private synchronized void updateButtonsStateAndText() {
        if (taskHolder instanceof UploadItem) {
            final TransferControl.TransferState state = taskHolder.getState();
            if (taskHolder instanceof UploadFile && ((UploadFile) taskHolder).isQueued()) {
                cancelBtn.setVisibility(GONE);
            } else {
                // Cancel shows for a null state and for IN_PROGRESS, FAILED, PAUSED and
                // NOT_STARTED, so FINISHED hides it.
                cancelBtn
                        .setVisibility((state == null
                                || (state == TransferControl.TransferState.IN_PROGRESS
                                || state == TransferControl.TransferState.FAILED
                                || state == TransferControl.TransferState.PAUSED ||
                                state == TransferControl.TransferState.NOT_STARTED))
                                ? VISIBLE
                                : GONE);
            }

            // Downloaded size and "of" appear while running with an estimate, or when paused after
            // some bytes moved; paused at offset 0 hides them, while paused at offset 4096 shows
            // the formatted offset.
            downloadedSize
                    .setVisibility(state == TransferControl.TransferState.IN_PROGRESS
                            && hasEstimation ||
                            state == TransferControl.TransferState.PAUSED
                                    && ((UploadItem) taskHolder).getOffset() > 0 ? VISIBLE : GONE);

            if (downloadedSize.getVisibility() == VISIBLE) {
                downloadedSize.setText(MediaUtils2
                        .formatFileSizeWithSpace(((UploadItem) taskHolder).getOffset()));
            }
            of.setVisibility(state == TransferControl.TransferState.IN_PROGRESS
                    && hasEstimation ||
                    state == TransferControl.TransferState.PAUSED
                            && ((UploadItem) taskHolder).getOffset() > 0 ? VISIBLE : GONE);

            // totalSize uses INVISIBLE rather than GONE, so it keeps its space in the row; it also
            // shows once FINISHED.
            totalSize
                    .setVisibility(state == TransferControl.TransferState.FINISHED
                            || (state == TransferControl.TransferState.IN_PROGRESS
                            && hasEstimation) ||
                            (state == TransferControl.TransferState.PAUSED
                                    && ((UploadItem) taskHolder).getOffset() > 0) ? VISIBLE
                            : INVISIBLE);
            totalSize.setText(MediaUtils2
                    .formatFileSizeWithSpace(taskHolder != null ? ((UploadItem) taskHolder).getTotalBytes()
                            : 0));
            estimation
                    .setVisibility((state == TransferControl.TransferState.FINISHED
                            || state == TransferControl.TransferState.IN_PROGRESS ? VISIBLE
                            : INVISIBLE));
            // Running without an estimate shows the generic transfer text; with an estimate, the
            // text set in updateTransfersProgress is left as it is.
            if (state == TransferControl.TransferState.FINISHED) {
                estimation.setText(getContext().getString(R.string.done));
            } else if (state == TransferControl.TransferState.IN_PROGRESS && !hasEstimation) {
                estimation
                        .setText(R.string.cirrus_download_info_transfer_text);
            }
            // The bar's value is taken from the item's retry count.
            this.progressBar
                    .setProgress(((UploadItem) taskHolder).getRetryCount());
            if (taskHolder instanceof UploadFile && ((UploadFile) taskHolder).isQueued()) {
                resumeBtn.setVisibility(GONE);
                pauseBtn.setVisibility(GONE);
            } else {
                // Resume shows only for non-upload items that are not finished, running or
                // starting; pause shows only for downloads that are running or starting.
                resumeBtn.setVisibility(state != TransferState.FINISHED
                        && state != TransferControl.TransferState.IN_PROGRESS
                        && !isTaskStarting && !(taskHolder instanceof UploadFile) ? VISIBLE : GONE);

                pauseBtn.setVisibility(taskHolder instanceof DownloadFile && (state == TransferControl.TransferState.IN_PROGRESS
                        || isTaskStarting) ? VISIBLE : GONE);
            }
            // For a paused resumable download the drawable follows the network: with no network
            // the in-progress drawable returns if the error one was on, and with any network the
            // error drawable is applied.
            boolean needRevertDrawable = false;
            if (taskHolder instanceof DownloadFile
                    && TransferControl.TransferState.PAUSED == taskHolder.getState()
                    && ((DownloadFile) taskHolder).isResumable()) {
                needRevertDrawable = true;
            }
            if (ServiceLocator.get(BusinessManager.class).networkMonitor.getNetworkType() == NetworkType.None
                    && needRevertDrawable && wasFailedProgress) {
                progressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.transfer_in_progress_bg));
                wasFailedProgress = false;
            }
            if (ServiceLocator.get(BusinessManager.class).networkMonitor.getNetworkType() != NetworkType.None
                    && needRevertDrawable) {
                progressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.transfer_error_bg));
                wasFailedProgress = true;
            }
        } else {
            // Non-transfer holders get only cancel, plus the icon from the batch progress listener
            // when one is set.
            cancelBtn.setVisibility(VISIBLE);
            if (taskHolder instanceof BatchFile
                    && ((BatchFile) taskHolder).getProgressListener() != null) {
                this.operationIcon.setImageResource(((BatchFile) taskHolder).getProgressListener()
                        .getIconResId());
            }
            resumeBtn.setVisibility(GONE);
            pauseBtn.setVisibility(GONE);
            this.downloadedSize.setVisibility(View.GONE);
            of.setVisibility(GONE);
            this.totalSize
                    .setVisibility(View.GONE);
            this.estimation
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Pending means the download's pending flag, or for an upload NOT_STARTED or IN_PROGRESS with
     * a retry count of 0; an upload IN_PROGRESS with retry count 3 goes to
     * updateTransfersProgress.
     */
    private void updateForTransfers() {
        if (taskHolder != null) {
            boolean isPending = taskHolder instanceof DownloadFile ? ((DownloadFile) taskHolder).isPending()
                    : taskHolder instanceof UploadFile ? ((UploadFile) taskHolder).getState() == TransferState.NOT_STARTED
                    || (((UploadFile) taskHolder).getState() == TransferState.IN_PROGRESS && ((UploadFile) taskHolder).getRetryCount() == 0) : false;
            if (isPending) {
                updateForPending();
            } else {
                updateTransfersProgress();
            }
        }
    }

    private void updateForFileOperations() {
        if (taskHolder != null) {
            updateFileOperationProgress();
        }
    }

    /**
     * Formats the title from the message's string resource: move and copy use the item count and
     * decoded destination, rename uses first item path and target path, and delete and the other
     * failures use the count alone. NONE or null hides the title. Any other non-null message casts
     * taskHolder to BatchFile.
     */
    public void setBatchTaskHintState(FileOperationMessage fileMessageSource) {
        if (fileMessageSource != null) {
            switch (fileMessageSource) {
                case NONE:
                    this.fileName.setText("");
                    this.fileName.setVisibility(GONE);
                    break;
                case MOVE_STARTED:
                case COPY_STARTED:
                case MOVE_ENDED:
                case COPY_ENDED:
                    this.fileName.setVisibility(VISIBLE);
                    this.fileName.setText(String.format(getResources().getString(
                            fileMessageSource.getMessageResId()), ((BatchFile) taskHolder)
                            .countItems(), MediaUtils2.decodeUrlComponent(((BatchFile) taskHolder)
                                    .getDestination())));
                    break;
                case RENAME_STARTED:
                case RENAME_ENDED:
                    this.fileName.setVisibility(VISIBLE);
                    this.fileName.setText(String.format(getResources().getString(
                            fileMessageSource.getMessageResId()),
                            ((BatchFile) taskHolder).getFirstItemPath(),
                            ((BatchFile) taskHolder).getTargetPath()));
                    break;

                case DELETE_STARTED:
                case DELETE_ENDED:
                case DELETE_FAILED:
                case COPY_FAILED:
                case MOVE_FAILED:
                    this.fileName.setVisibility(VISIBLE);
                    this.fileName.setText(String.format(getResources().getString(
                            fileMessageSource.getMessageResId()), ((BatchFile) taskHolder)
                            .countItems()));
                    break;
                case RENAME_FAILED:
                    this.fileName.setVisibility(VISIBLE);
                    this.fileName.setText(String.format(getResources().getString(
                            fileMessageSource.getMessageResId()),
                            ((BatchFile) taskHolder).getFirstItemPath(),
                            ((BatchFile) taskHolder).getTargetPath()));
                    break;
            }
        } else {
            this.fileName.setText("");
            this.fileName.setVisibility(View.GONE);
        }
    }

    /**
     * Every code 95 message redraws through updateView, which does nothing for a null holder;
     * returning false leaves the message to the Handler's own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95: {
                updateView();
            }
        }
        return false;
    }

}
