/*
 * Shows one cloud document as a row or tile and keeps its provider badge and transfer and sync
 * overlays current. Child views are found after inflation. setValue then fills the name, size,
 * type, date and type icon, stores the document and calls updateView. updateView is also run for
 * each code 95 message while the view is attached, using the document stored by the last setValue.
 * For that reason setValue must precede any such message.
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
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;

public class DocumentItemLayout extends RelativeLayout implements Handler.Callback,
        Selectable {

    private ImageView checkMark;

    private ImageView thumbnail;
    private ImageView cloudBadge;

    private TextView itemName;
    private TextView itemSize;
    private TextView itemType;
    private TextView creationDate;

    private View dropboxCurtain;

    private ActionOverlay actionOverlay;
    private TransferOverlay transferOverlay;
    private TransferProgress transferProgress;

    private CloudDocument mDocumentItem;

    private Handler uiHandler;

    public DocumentItemLayout(Context context) {
        super(context);
        // Handler(Callback) binds to the constructing thread's Looper and sends messages to
        // handleMessage.
        uiHandler = new Handler(this);
    }

    public DocumentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandler = new Handler(this);
    }

    public DocumentItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiHandler = new Handler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview these lookups are skipped, so every view field stays null
        // there.
        if (!isInEditMode()) {
            // Initialize UI controls
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            itemName = (TextView) findViewById(R.id.itemName);
            creationDate = (TextView) findViewById(R.id.creationDate);
            itemSize = (TextView) findViewById(R.id.itemSize);
            itemType = (TextView) findViewById(R.id.itemType);
            checkMark = (ImageView) findViewById(R.id.checkmark);
            cloudBadge = (ImageView) findViewById(R.id.cloudBadge);

            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            actionOverlay.setActionCurtain(dropboxCurtain);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            // The cancel button starts enabled, but updateView turns it off whenever a task holder
            // exists. Nothing in this class sets it back to true.
            transferProgress.setHasCancelButton(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final EventDispatcher events = ServiceLocator.get(EventDispatcher.class);
        // Registration under code 95 is undone in onDetachedFromWindow, so only attached views
        // receive updates.
        events.register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final EventDispatcher events = ServiceLocator.get(EventDispatcher.class);
        events.unregister(95, uiHandler);
    }

    public void setValue(CloudDocument documentItem, CloudDocument previous, ViewMode viewMode) {
        mDocumentItem = documentItem;

        // The name view shows getShareLink, not a display name.
        itemName.setText(documentItem.getShareLink());
        // findViewById returns null for ids missing from the inflated layout. These null checks
        // let layouts that omit the size, type or date views use this class.
        if(itemSize != null) {
            // The size is hidden only when the document is both a local path and a directory.
            // INVISIBLE keeps its space.
            if(documentItem.isLocalPath() && documentItem.isDirectory()) {
                itemSize.setVisibility(View.INVISIBLE);
            } else {
                itemSize.setVisibility(View.VISIBLE);
                itemSize.setText(documentItem.getSizeText());
            }
        }
        if(itemType != null) {
            itemType.setText(documentItem.getRemoteName());
        }
        if(creationDate != null) {
            creationDate.setText(documentItem.getModifiedText());
        }
        // The icon is picked from getRemoteName, which is also what the type view shows, together
        // with the caller's view mode.
        int idx = ThumbnailResources.getItemIcon(documentItem.getRemoteName(),
                viewMode, ContentListType.DOCUMENTS_ALL);
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(idx);
        // Checkmark visibility follows the model's checked flag. selectItem toggles only the view.
        checkMark.setVisibility(mDocumentItem.isChecked() ? View.VISIBLE : View.INVISIBLE);

        updateView();
    }

    @Override
    public void selectItem() {
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    private void updateView() {
        int idx;
        // The badge is hidden first, so any provider the switch does not list (the default branch)
        // leaves it hidden.
        cloudBadge.setVisibility(View.INVISIBLE);
        switch (mDocumentItem.getProvider()) {
        case NONE:
            cloudBadge.setVisibility(View.INVISIBLE);
            break;
        case DROPBOX:
            idx = R.drawable.thumb_ol_dropbox;
            cloudBadge.setImageResource(idx);
            cloudBadge.setVisibility(View.VISIBLE);
            break;
        case GOOGLE_DRIVE:
            idx = R.drawable.thumb_ol_drive;
            cloudBadge.setImageResource(idx);
            cloudBadge.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // With no task holder, the progress and transfer overlay are cleared and progress is set
        // GONE. The transfer overlay's visibility is left unchanged.
        if (mDocumentItem.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(mDocumentItem.getTaskHolder());
            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(mDocumentItem.getTaskHolder());
        }
        // IN_PROGRESS takes precedence: the action overlay shows its sync-started state even when
        // no task holder exists.
        if (mDocumentItem.getTaskState() == TaskState.IN_PROGRESS) {
            actionOverlay.updateForSyncStarted();
        } else if (mDocumentItem.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(mDocumentItem.getTaskHolder());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 95:
            updateView();
            break;
        default:
            break;
        }
        // Returning false lets Handler run its own handleMessage after this callback.
        return false;
    }
}
