/*
 * Small icon drawn over a media item to show the transfer state of its TaskHolder. setValue hides
 * it unless the holder belongs to the current server and is a DownloadFile or UploadFile. It then
 * picks the waiting icon for pending downloads, the partial-file icon for active ones, or a state
 * icon from updateProgress. The viewMode attribute, read at construction, only adds padding in
 * Grid mode, and the overlay starts invisible after inflation.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

public class TransferOverlay extends ImageView {

    /**
     * Order matters: the integer viewMode attribute indexes values(), so 0 is List, 1 Grid and 2
     * Square.
     */
    private enum ViewMode {
        List, Grid, Square
    }

    private TaskHolder taskHolder;

    private ViewMode viewMode;

    public TransferOverlay(Context context) {
        super(context);
        init(context, null);
    }

    public TransferOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TransferOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            // No AttributeSet or no attribute gives 0, List; the attribute must lie between 0 and
            // 2 to index values().
            int vm = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "viewMode", 0) : 0;
            viewMode = ViewMode.values()[vm];
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setVisibility(View.INVISIBLE);
            if (ViewMode.Grid.equals(viewMode)) {
                Resources resources = getResources();
                float grzh = resources.getDimension(R.dimen.video_griditem_grayzone_height);
                float h = resources.getDimension(R.dimen.video_griditem_height);
                // Grid padding puts a quarter of the space above the gray zone on top, and the
                // gray zone plus that quarter at the bottom; height 200 with gray zone 40 gives
                // top 40 and bottom 80.
                int add = (int) ((h - grzh) / 4);
                setPadding(0, add, 0, (int) grzh + add);
            }
        }
    }

    private void updateForPending() {
        setVisibility(View.VISIBLE);
        setImageResource(R.drawable.overlay_waiting_button);
    }

    public void updateForPartialFile() {
        setVisibility(View.VISIBLE);
        setImageResource(R.drawable.overlay_partial_file_button);
    }

    public void setValue(TaskHolder taskHolder) {
        this.taskHolder = taskHolder;
        if (this.taskHolder != null) {
            // Items of another server stay hidden; getServerId must be non-null here.
            if (this.taskHolder.getServerId().equals(
                    ServiceLocator.get(BusinessManager.class).appState
                            .getCurrentServerId())) {

                if (this.taskHolder instanceof DownloadFile
                        || this.taskHolder instanceof UploadFile) {
                    boolean isPending = taskHolder instanceof DownloadFile ? ((DownloadFile) taskHolder)
                            .isPending() : false;
                    // An active download shows the partial-file icon; this is checked only after
                    // the pending flag.
                    boolean isRenameNeeded = taskHolder instanceof DownloadFile ? ((DownloadFile) taskHolder)
                            .isActive() : false;
                    if (isPending) {
                        updateForPending();
                    } else if (isRenameNeeded) {
                        updateForPartialFile();
                    } else {
                        updateProgress();
                    }
                } else {
                    setVisibility(View.INVISIBLE);
                }
            } else {
                setVisibility(View.INVISIBLE);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only IN_PROGRESS, PAUSED and some FINISHED downloads show an icon; NOT_STARTED and FAILED
     * hide it, and other states leave it as it was.
     */
    private void updateProgress() {
        switch (taskHolder.getState()) {
            case NOT_STARTED:
                setVisibility(View.INVISIBLE);
                break;
            case IN_PROGRESS:
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                if (taskHolder instanceof DownloadFile) {
                    setImageResource(R.drawable.base_operation_download);
                } else if (taskHolder instanceof UploadFile) {
                    setImageResource(R.drawable.base_operation_upload);
                }
                break;
            case PAUSED:
                setVisibility(View.VISIBLE);

                // With no network a paused resumable download shows the partial-file icon; every
                // other paused case shows the pause icon.
                if (ServiceLocator.get(BusinessManager.class).networkMonitor
                        .getNetworkType() == NetworkType.None) {
                    boolean isModificationNeeded = taskHolder instanceof DownloadFile ?
                            ((DownloadFile) taskHolder).isResumable() : false;
                    if (isModificationNeeded) {
                        setImageResource(R.drawable.overlay_partial_file_button);
                    } else {
                        setImageResource(R.drawable.base_operation_pause);
                    }
                } else {
                    setImageResource(R.drawable.base_operation_pause);
                }
                break;
            case FAILED:
                setVisibility(View.INVISIBLE);
                break;
            case FINISHED:
                // A finished download shows the play icon only when local or remote opening is
                // allowed and its media type equals VideoItem's simple name, ignoring case;
                // finished uploads are hidden.
                if (taskHolder instanceof DownloadFile) {
                    boolean isLocalOpenAllowed = ServiceLocator.get(BusinessManager.class).sourceHelper
                            .isLocalOpenAllowed();
                    boolean isRemoteOpenAllowed = ServiceLocator.get(BusinessManager.class).sourceHelper
                            .isRemoteOpenAllowed();
                    if (!isLocalOpenAllowed && !isRemoteOpenAllowed) {
                        setVisibility(View.INVISIBLE);
                    } else if (((DownloadFile) taskHolder).getMediaType().equalsIgnoreCase(
                            VideoItem.class.getSimpleName())) {
                        if (getVisibility() != View.VISIBLE)
                            setVisibility(View.VISIBLE);
                        setImageResource(R.drawable.overlay_play_button);
                    } else {
                        setVisibility(View.INVISIBLE);
                    }
                } else {
                    setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
