/*
 * Shows one transfer item as a list row with a name, path, size, upload or download icon,
 * checkmark, cloud badge and transfer progress. onFinishInflate looks up the child views, so
 * setValue only works after inflation. setValue fills the row from the item and then runs
 * updateView. While the row is attached to a window, uiHandler is registered with the
 * EventDispatcher for event 95. Each such message re-runs updateView against the item last passed
 * to setValue, so the badge and progress views follow the item's current state.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

@SuppressWarnings("FieldCanBeLocal")
public class ShareTargetItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    /**
     * Built with this view as its callback, so its messages reach handleMessage on the looper of
     * the thread that constructs the view.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Item last passed to setValue; updateView reads its state and task holder again on every
     * event 95.
     */
    private TransferItem mDataItem;

    private ImageView thumbnail;

    private TextView itemName;

    private TextView url;

    private TextView itemSize;

    private ImageView checkMark;

    private ImageView cloudBadge;

    private TransferOverlay transferOverlay;

    private TransferProgress transferProgress;


    @SuppressWarnings("unused")
    public ShareTargetItemLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ShareTargetItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ShareTargetItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, so every view field stays null
        // there.
        if (!isInEditMode()) {
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            itemName = (TextView) findViewById(R.id.itemName);
            url = (TextView) findViewById(R.id.url);
            itemSize = (TextView) findViewById(R.id.itemSize);
            checkMark = (ImageView) findViewById(R.id.checkmark);
            cloudBadge = (ImageView) findViewById(R.id.cloudBadge);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventDispatcher eventDispatcher = ServiceLocator.get(EventDispatcher.class);
        // The same handler instance and event code must be passed to unregister on detach, so
        // updates only arrive while the row is attached.
        eventDispatcher.register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventDispatcher eventDispatcher = ServiceLocator.get(EventDispatcher.class);
        eventDispatcher.unregister(95, uiHandler);
    }

    @SuppressWarnings("unused")
    public void setValue(TransferItem object) {
        mDataItem = object;
        // The badge is hidden first so that a badge from an earlier item does not stay; updateView
        // shows it again only for DROPBOX or GOOGLE_DRIVE.
        cloudBadge.setVisibility(View.INVISIBLE);
        // Shared items get the download icon and a hidden size; all other items get the upload
        // icon and a formatted size.
        if (object.isShared()) {
            setRemoteValue(object);
        } else {
            setLocalValue(object);
        }
        // Resets the checkmark from isEnabled, which overrides any toggling done earlier through
        // selectItem.
        checkMark.setVisibility(object.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        updateView();
    }

    private void setRemoteValue(TransferItem object) {
        if (itemName != null) {
            itemName.setText(object.getName());
        }
        thumbnail.setImageResource(R.drawable.base_operation_download);

        if (url != null) {
            url.setText(object.getPath());
        }

        if (itemSize != null) {
            // INVISIBLE keeps the size field's space in the layout, so remote and local rows line
            // up the same way.
            itemSize.setVisibility(View.INVISIBLE);
        }

        checkMark.setVisibility(object.isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    private void setLocalValue(TransferItem object) {
        if (itemName != null) {
            itemName.setText(object.getName());
        }

        thumbnail.setImageResource(R.drawable.base_operation_upload);

        if (url != null) {
            url.setText(object.getPath());
        }

        if (itemSize != null) {
            itemSize.setVisibility(View.VISIBLE);
            itemSize.setText(MediaUtils2.formatFileSize(object.getSize()));
        }

        checkMark.setVisibility(object.isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void selectItem() {
        // Toggles only the visible checkmark and does not touch the item's enabled flag; a GONE
        // checkmark falls into the else branch and becomes INVISIBLE.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    private void updateView() {
        switch (mDataItem.getState()) {
            case NONE:
                cloudBadge.setVisibility(View.INVISIBLE);
                break;
            case DROPBOX:
                cloudBadge.setImageResource(R.drawable.thumb_ol_dropbox);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            case GOOGLE_DRIVE:
                cloudBadge.setImageResource(R.drawable.thumb_ol_drive);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            // Any other state leaves the badge as setValue or an earlier update left it.
            default:
                break;
        }
        // Without a task holder, both transfer views are unbound and the progress view is hidden,
        // but the overlay keeps its current visibility. With a holder, both views are shown and
        // bound with no cancel button.
        if (mDataItem.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(mDataItem.getTaskHolder());
            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(mDataItem.getTaskHolder());
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 95) {
            updateView();
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing in
        // the base Handler.
        return false;
    }

}
