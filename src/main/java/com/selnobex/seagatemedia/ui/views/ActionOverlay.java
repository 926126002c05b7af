/*
 * Shows a status icon over an item for a pending or running batch-file action or a sync, and hides
 * itself otherwise. setValue is the entry point: it hides the view for a null task, a task from a
 * server other than the current one, or a non-BatchFile task, and otherwise hands off to
 * updateForAction. updateForAction chooses the icon from the pending flag and the batch action,
 * and updateByState then applies the transfer state. Every visibility change is mirrored onto an
 * optional curtain view. The viewMode and groupViewMode layout attributes decide whether
 * onFinishInflate adds grid padding.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.uicommon.display.OverlayIcon;

public class ActionOverlay extends ImageView {

    /**
     * Receives every visibility change made through setVisibility. It stays null until
     * setActionCurtain is called, and nothing is mirrored while it is null.
     */
    private View actionCurtain;

    /**
     * Last task passed to setValue, which may be null. The update methods read its state, so they
     * must only run after setValue has accepted a non-null BatchFile.
     */
    private TaskHolder taskHolder;

    /**
     * Stays null in edit mode or when there are no attributes. Grid.equals(null) is false, so the
     * grid padding is then skipped.
     */
    private ViewMode viewMode;

    private GroupViewMode groupViewMode;

    /**
     * The declaration order matters because the integer layout attribute is used directly as an
     * index into values().
     */
    private enum ViewMode {
        List, Grid, Square;
    }

    private enum GroupViewMode {
        Single, Multiple;
    }

    public ActionOverlay(Context context) {
        super(context);
        init(context, null);
    }

    public ActionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Missing attributes fall back to the List and Single ordinals, so an XML view without
        // them behaves as a plain list item.
        if (!isInEditMode() && attrs != null) {
            int modeIndex = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto", "viewMode",
                    ViewMode.List.ordinal());
            viewMode = ViewMode.values()[modeIndex];

            int groupModeIndex = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto", "groupViewMode",
                    GroupViewMode.Single.ordinal());
            groupViewMode = GroupViewMode.values()[groupModeIndex];
        }
    }

    public void setActionCurtain(View view) {
        actionCurtain = view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // The view starts hidden with the waiting icon preloaded, so a later
            // setVisibility(VISIBLE) alone is enough to show something sensible.
            setVisibility(View.GONE);

            setImageResource(OverlayIcon.OVERLAY_WAITING.getIconResId());

            if (ViewMode.Grid.equals(viewMode)) {
                Resources resource = getResources();
                float graySize = 0.0f;
                float contentSize = 0.0f;
                if (GroupViewMode.Multiple.equals(groupViewMode)) {
                    graySize = resource.getDimension(
                            R.dimen.group_griditem_grayzone_height);
                    contentSize = resource
                            .getDimension(R.dimen.group_griditem_content_height);
                } else {
                    graySize = resource.getDimension(
                            R.dimen.video_griditem_grayzone_height);
                    contentSize = resource
                            .getDimension(R.dimen.video_griditem_height);
                }

                // The icon is centred in the non-gray part of the cell, and the gray strip is kept
                // clear below it. For example, with content 200 and gray 40, the inset is
                // (200-40)/4 = 40, which gives top padding 40 and bottom padding 80.
                int insetSize = (int) ((contentSize - graySize) / 4.0f);
                setPadding(0, insetSize, 0, insetSize + (int) graySize);
            }
        }
    }

    private void updateForPending() {
        setImageResource(OverlayIcon.OVERLAY_WAITING.getIconResId());
        setVisibility(View.VISIBLE);
    }

    private void updateForMove() {
        updateByState(OverlayIcon.OVERLAY_MOVE);
    }

    private void updateForCopy() {
        updateByState(OverlayIcon.OVERLAY_COPY);
    }

    private void updateForDelete() {
        updateByState(OverlayIcon.OVERLAY_DELETE);
    }

    private void updateForRename() {
        updateByState(OverlayIcon.OVERLAY_RENAME);
    }

    public void updateForSyncStarted() {
        setImageResource(OverlayIcon.OVERLAY_SYNC.getIconResId());
        setVisibility(View.VISIBLE);
    }

    public void updateForSyncCompleted() {
        setVisibility(View.GONE);
    }

    /**
     * Finished and failed tasks are hidden before the cast. A pending batch then shows the waiting
     * icon whatever its action is.
     */
    private void updateForAction() {
        if (taskHolder.getState() == TransferControl.TransferState.FAILED
                || taskHolder.getState() == TransferControl.TransferState.FINISHED) {
            setVisibility(View.GONE);
            return;
        }

        // This cast relies on the instanceof check already done in setValue.
        BatchFile batchFile = (BatchFile) taskHolder;
        if (batchFile.isInPending()) {
            updateForPending();
            return;
        }

        // Any action not listed falls to default and changes nothing, so the icon and visibility
        // from the previous call remain.
        switch (batchFile.getBatchAction()) {
            case COPY_FILES_AND_FOLDERS:
                updateForCopy();
                break;
            case MOVE_FILES_AND_FOLDERS:
                updateForMove();
                break;
            case RENAME_FILES_AND_FOLDERS:
            case RENAME_MUSIC_PLAYLIST:
            case RENAME_PHOTO_PLAYLIST:
                updateForRename();
                break;
            case DELETE_FILES_AND_FOLDERS:
            case DELETE_MUSIC_ALBUMS:
            case DELETE_PHOTO_ALBUMS:
            case DELETE_VIDEO_ALBUMS:
            case DELETE_DOC_ALBUMS:
            case DELETE_MUSIC_PLAYLIST:
            case DELETE_PHOTO_PLAYLIST:
                updateForDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Conditions are checked in order with short-circuiting, so the null check protects
     * getServerId, and the server comparison happens before the type check.
     */
    public void setValue(TaskHolder task) {
        taskHolder = task;
        if (taskHolder == null || ((!taskHolder.getServerId()
                .equals(ServiceLocator
                        .get(BusinessManager.class).appState.getCurrentServerId()))
                || !(taskHolder instanceof BatchFile))) {
            setVisibility(View.GONE);
        } else {
            updateForAction();
        }
    }

    /**
     * NOT_STARTED shows the waiting icon, IN_PROGRESS shows the given action icon, and FINISHED or
     * FAILED hide the view. Any other state leaves the view as it was.
     */
    private void updateByState(OverlayIcon overlay) {
        switch (taskHolder.getState()) {
            case NOT_STARTED:
                updateForPending();
                break;
            case IN_PROGRESS:
                setImageResource(overlay.getIconResId());
                setVisibility(View.VISIBLE);
                break;
            case FINISHED:
            case FAILED:
                setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (actionCurtain != null) {
            actionCurtain.setVisibility(visibility);
        }
    }
}
