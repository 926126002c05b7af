/*
 * Shows the progress of one file transfer for the current server, in a list or a grid layout
 * chosen by the viewMode XML attribute. init inflates the matching layout and picks the bar type.
 * onFinishInflate wires the cancel button and, in grid mode, positions it over the item. setValue
 * decides visibility and bar mode from the TaskHolder, then updateForPending or updateProgress
 * draws it. A click on cancel dispatches a CANCEL TransferCommand through the EventDispatcher, and
 * visibility changes are mirrored to a song progress holder parent.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.UploadItem;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.transfer.OperationType;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class TransferProgress extends RelativeLayout implements View.OnClickListener {

    /**
     * Order matters here: the viewMode attribute's integer is used as an index into values(), so 0
     * is List and 1 is Grid.
     */
    private enum ViewMode {
        List,
        Grid;
    }

    private ViewMode viewMode;
    private boolean hasCancelButton;
    private ProgressBar progressBar;

    private ImageView mCancelButton;

    private TaskHolder taskHolder;

    private EventDispatcher messageManager;

    public TransferProgress(Context context) {
        super(context);
        init(context, null);
    }

    public TransferProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TransferProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, so no layout is inflated and no bar is looked up there.
        if (!this.isInEditMode()) {
            // With null attrs, as from the one-argument constructor, or with no viewMode
            // attribute, vm is 0 and the view uses list mode.
            int vm = attrs != null
                    ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "viewMode", 0)
                    : 0;
            viewMode = ViewMode.values()[vm];
            int layoutId = R.layout.transfer_progress_layout_list;
            switch (viewMode) {
                case Grid:
                    layoutId = R.layout.transfer_progress_layout_grid;
                    break;
                default:
                    break;
            }
            LayoutInflater.from(context).inflate(layoutId, this);

            switch (viewMode) {
                case List:
                    // List mode uses a CustomProgressBar and starts it determinate; setValue may
                    // switch it to indeterminate later.
                    progressBar = (CustomProgressBar) findViewById(R.id.progressbar);
                    progressBar.setIndeterminate(false);
                    break;
                case Grid:
                    // Grid mode uses a VerticalProgressBar, which inverts progress and draws
                    // itself rotated.
                    progressBar = (VerticalProgressBar) findViewById(R.id.progressbar);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * mCancelButton is assigned only in onFinishInflate, so this must be called after that;
     * hasCancelButton keeps the choice.
     */
    public void setHasCancelButton(boolean value) {
        hasCancelButton = value;
        mCancelButton.setVisibility(value? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!this.isInEditMode()) {
            mCancelButton = (ImageView) findViewById(R.id.cancel_button);
            mCancelButton.setVisibility(hasCancelButton ? VISIBLE : GONE);
            mCancelButton.setOnClickListener(this);
            messageManager = ServiceLocator.get(EventDispatcher.class);
            // In grid mode the cancel button gets explicit margins above the gray zone. For
            // example, with an item height of 120 and a gray zone of 40, the top margin is (120 -
            // 40) / 4 = 20 and the bottom margin is 40 + 20 = 60.
            if (viewMode == ViewMode.Grid) {
                Resources res = getResources();
                float grayZoneHeight = res
                        .getDimension(R.dimen.photo_griditem_grayzone_height);
                int margin = (int) ((res.getDimension(R.dimen.photo_griditem_height) - grayZoneHeight)/4);
                // The horizontal margin is a quarter of the item width plus half the button's
                // current width, applied on both sides together with CENTER_HORIZONTAL.
                int marginHor = (int) (res.getDimension(R.dimen.photo_griditem_width)/4)
                        + mCancelButton.getWidth()/2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(marginHor, margin, marginHor, (int) grayZoneHeight + margin);
                lp.addRule(CENTER_HORIZONTAL);
                mCancelButton.setLayoutParams(lp);
            }
        }
    }

    public void setValue(TaskHolder item) {
        taskHolder = item;

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

        // The view is hidden and its holder dropped when there is no task, when the task belongs
        // to a server other than the current one, or when it is neither a DownloadFile nor an
        // UploadFile.
        if (taskHolder == null || !taskHolder.getServerId().equals(businessManager.appState.getCurrentServerId())
                || !((taskHolder instanceof DownloadFile) || (taskHolder instanceof UploadFile))) {
            taskHolder = null;

            progressBar.setProgress(0);
            this.setVisibility(View.GONE);
        } else {
            // In list mode a task with a positive retry count gets a determinate bar; one with
            // zero starts indeterminate until updateProgress sees IN_PROGRESS.
            if (viewMode.equals(ViewMode.List)) {
                if (((UploadItem)taskHolder).getRetryCount() > 0) {
                    progressBar.setIndeterminate(false);
                } else {
                    progressBar.setIndeterminate(true);
                }
            }

            boolean isDownloadPendingWiFi = false;
            if (taskHolder instanceof DownloadFile) {
                isDownloadPendingWiFi = ((DownloadFile) taskHolder).isPending();
            }

            // A pending download takes the pending path whatever its state; every other task is
            // drawn according to getState.
            if (isDownloadPendingWiFi) {
                updateForPending();
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Shows the bar with the retry count as its progress, and makes it indeterminate while
     * isCompleted is true.
     */
    private void updateForPending() {
        this.setVisibility(View.VISIBLE);
        progressBar.setProgress(((UploadItem)taskHolder).getRetryCount());
        progressBar.setIndeterminate(((UploadItem)taskHolder).isCompleted());
    }

    private void updateProgress() {
        // NOT_STARTED, FAILED and FINISHED hide the view; IN_PROGRESS and PAUSED show it, with
        // getRetryCount as the progress value.
        switch (taskHolder.getState()) {
            case NOT_STARTED:
                this.setVisibility(View.GONE);
                break;
            case IN_PROGRESS:
                this.setVisibility(View.VISIBLE);
                progressBar.setProgress(((UploadItem)taskHolder).getRetryCount());

                if (viewMode.equals(ViewMode.List)) {
                    if (progressBar.isIndeterminate()) {
                        progressBar.setIndeterminate(false);
                    }
                    // In list mode only, an in-progress task whose isPaused is true gets the error
                    // background, and any other in-progress task gets the in-progress background.
                    if (((UploadItem)taskHolder).isPaused()) {
                        progressBar.setProgressDrawable(getResources().getDrawable(
                                R.drawable.transfer_error_bg));
                    } else {
                        progressBar.setProgressDrawable(getResources().getDrawable(
                                R.drawable.transfer_in_progress_bg));
                    }
                }
                break;
            case PAUSED:
                this.setVisibility(View.VISIBLE);
                progressBar.setProgress(((UploadItem)taskHolder).getRetryCount());
                if (viewMode.equals(ViewMode.List)) {
                    // In list mode an incomplete paused task gets a determinate bar with the
                    // paused background, and a completed one an indeterminate bar.
                    if (!((UploadItem)taskHolder).isCompleted()) {
                        progressBar.setIndeterminate(((UploadItem)taskHolder).isCompleted());

                        progressBar.setProgressDrawable(getResources().getDrawable(
                                R.drawable.transfer_paused_bg));

                    } else {
                        progressBar.setIndeterminate(true);
                    }
                }
                break;
            case FAILED:
                this.setVisibility(View.GONE);
                break;
            case FINISHED:
                this.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The command travels in a Bundle keyed by the string form of its kind, so the receiver
        // must look it up the same way; for example, operation id 4 sends message 97.
        Bundle data = new Bundle();
        TransferCommand cmd = new TransferCommand(TransferCommand.CommandKind.CMD);
        cmd.setTaskHolder(taskHolder);
        cmd.setCommand(OperationType.CANCEL);
        data.putSerializable(cmd.getKind().toString(), cmd);
        // the cancel message id is offset by the operation id
        messageManager.dispatchWithData(taskHolder.getOperationId() + 93, data);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // When this view sits directly inside the songProgressHolder FrameLayout, that holder
        // takes on the same visibility as the bar.
        if (this.getParent() instanceof FrameLayout &&
                ((FrameLayout)this.getParent()).getId() == R.id.songProgressHolder) {
            ((FrameLayout) this.getParent()).setVisibility(visibility);
        }
    }
}
