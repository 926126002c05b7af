/*
 * Binds one ImageFile to a photo cell in list or grid ViewMode. The cell combines text fields, a
 * thumbnail, a cloud provider badge, unsupported-format markers and overlays for transfers and
 * sync tasks. onFinishInflate resolves the children, some of which exist only in some layouts and
 * are null-checked. setValue fills the fixed parts and then calls updateView, which the Handler
 * also reruns on event 95 while the view is attached. updateView reads mPhoto and displayType, so
 * setValue must be called before any event is handled.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.uicommon.item.Selectable;

public class PhotoItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private TextView itemName, itemSize, itemType, creationDate;
    private ImageView checkMark, thumbnail, sortHambuger, cloudBadge, unsupportedBadge;

    private View dropboxCurtain;
    private View unsupportedFormatCurtain;
    private ActionOverlay actionOverlay;
    /**
     * Photo last bound, read again by updateView on each refresh event.
     */
    private ImageFile mPhoto;

    private TransferProgress transferProgress;
    private TransferOverlay transferOverlay;

    /**
     * Only ViewMode.LIST changes the name color and limits the unsupported badge.
     */
    private ViewMode displayType;
    private Handler uiHandler = new Handler(this);

    public PhotoItemLayout(Context context) {
        super(context);
    }

    public PhotoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        itemName = (TextView) findViewById(R.id.itemName);
        creationDate = (TextView) findViewById(R.id.creationDate);
        itemType = (TextView) findViewById(R.id.itemType);
        itemSize = (TextView) findViewById(R.id.itemSize);
        checkMark = (ImageView) findViewById(R.id.checkmark);
        cloudBadge = (ImageView) findViewById(R.id.cloudBadge);
        transferProgress = (TransferProgress)findViewById(R.id.transferLayout);
        transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
        // The cancel button starts enabled, but updateView turns it off whenever a task holder is
        // present.
        transferProgress.setHasCancelButton(true);
        dropboxCurtain = findViewById(R.id.dropboxCurtain);
        unsupportedFormatCurtain = findViewById(R.id.unsupportedFormatCurtain);
        actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
        actionOverlay.setActionCurtain(dropboxCurtain);
        sortHambuger = (ImageView) findViewById(R.id.imageViewHamburger);
        unsupportedBadge = (ImageView) findViewById(R.id.unsupportedBadge);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // event 95 refreshes the overlays
        (ServiceLocator.get(EventDispatcher.class)).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    public void setValue(ImageFile photo, ViewMode itemTypeValue) {
        mPhoto = photo;
        displayType = itemTypeValue;
        if (itemName != null) {
            // Only list mode recolors the name: red for unsupported and black otherwise. In other
            // modes the text color is left as is.
            if (!mPhoto.isSupported() && (displayType == ViewMode.LIST)) {
                itemName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
            } else if (displayType == ViewMode.LIST) {
                // default black
                itemName.setTextColor(getResources().getColor(R.color.black));
            }

            itemName.setText(photo.getTitle());
        }

        if (itemSize != null) {
            // Local directories get no size; INVISIBLE keeps the field's space so the other
            // columns stay aligned.
            if (mPhoto.isLocalPath() && mPhoto.isDirectory()) {
                itemSize.setVisibility(INVISIBLE);
            } else {
                itemSize.setVisibility(VISIBLE);
                itemSize.setText(photo.getSizeText());
            }
        }

        if (itemType != null) {
            itemType.setText(photo.getFileType());
        }

        if (creationDate != null) {
            creationDate.setText(mPhoto.getModifiedText());
        }

        // The type icon is chosen for the PHOTOS_ALL list and the current mode; it serves as the
        // background and as the loader's fallback image.
        final int iconDrawableResId = ThumbnailResources.getItemIcon(
                photo.getFileType(), itemTypeValue, ContentListType.PHOTOS_ALL);
        // Clears any bitmap left from a previous binding before the new background and image load.
        thumbnail.setImageBitmap(null);

        // Cells with the moments_view id use fixed supported and unsupported thumbnails. Other
        // cells use the type icon, or the seagate_yellow color when the format is unsupported.
        if (getId() == R.id.moments_view) {
            thumbnail.setBackgroundResource(mPhoto.isSupported() ?
                    R.drawable.default_thumbnail_photo_supported :
                    R.drawable.default_thumbnail_photo_unsupported);
        } else {
            thumbnail.setBackgroundResource(mPhoto.isSupported()
                    ? iconDrawableResId
                    : R.color.seagate_yellow);
        }

        // The loader is called only when a thumbnail URL exists; otherwise the background set
        // above stays.
        if (null != photo.getThumbnailUrl()) {
            final ConnectorImageCache imageCache = ServiceLocator.get(ConnectorImageCache.class);
            imageCache.loadImage(photo.getThumbnailUrl(), thumbnail, iconDrawableResId, false);
        }

        // The check mark follows the model here; selectItem flips only the view.
        checkMark.setVisibility(mPhoto.isChecked() ? View.VISIBLE : View.INVISIBLE);
        updateView();
    }

    @Override
    public void selectItem() {

        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(INVISIBLE);
        }

    }

    private void updateView() {

        // Cloud Icon
        cloudBadge.setVisibility(View.INVISIBLE);
        // The badge was hidden first, so a provider not listed in this switch leaves it hidden.
        switch (mPhoto.getProvider()) {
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
        }

        if (!mPhoto.isSupported()) {
            // True when there is no thumbnail URL or the file is local, for example a local
            // unsupported file. Such items then get a plain yellow thumbnail instead of the loaded
            // image.
            boolean isCloudItem = TextUtils.isEmpty(mPhoto.getThumbnailUrl()) || mPhoto.isLocalPath();
            if (isCloudItem) {
                thumbnail.setImageBitmap(null);
                thumbnail.setBackgroundResource(R.color.seagate_yellow);
            }

            // In list mode the badge appears only for items where isCloudItem is true; in other
            // modes every unsupported item shows it.
            if (displayType == ViewMode.LIST) {
                if (isCloudItem) {
                    updateViewVisibility(unsupportedBadge, VISIBLE);
                } else {
                    updateViewVisibility(unsupportedBadge, GONE);
                }
            } else {
                updateViewVisibility(unsupportedBadge, VISIBLE);
            }

            // The curtain is shown only when a thumbnail URL exists, that is, when a loaded image
            // lies beneath it.
            if (!TextUtils.isEmpty(mPhoto.getThumbnailUrl()) && unsupportedFormatCurtain != null) {
                unsupportedFormatCurtain.setVisibility(VISIBLE);
            } else {
                updateViewVisibility(unsupportedFormatCurtain, GONE);
            }

        } else {
            unsupportedBadge.setVisibility(GONE);
            if (unsupportedFormatCurtain != null) {
                unsupportedFormatCurtain.setVisibility(GONE);
            }
        }

        // A null holder clears both transfer views and hides the progress bar; otherwise both
        // views show the task.
        if (mPhoto.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            // The cancel button is turned off while a task holder is shown.
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(mPhoto.getTaskHolder());
            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(mPhoto.getTaskHolder());
        }

        if (mPhoto.getTaskHolder() != null) {
            if (!mPhoto.isDirectory()) {
                // The partial-file overlay applies only to a local non-directory file whose task
                // is not FINISHED and when MediaUtils2 reports another download in progress for
                // this device id.
                if (mPhoto.isLocalPath()
                        && (mPhoto.getTaskHolder().getState() != TransferControl.TransferState.FINISHED)
                        && MediaUtils2.isOtherDownloadInProgress(mPhoto.getTaskHolder(),
                                mPhoto.isLocalPath(),
                                ServiceLocator.get(BusinessManager.class).appState.getDeviceId())) {
                    transferOverlay.updateForPartialFile();
                }
            }
        }

        // An in-progress task state takes priority and shows the sync-started look even if the
        // holder is null.
        if (mPhoto.getTaskState() == TaskState.IN_PROGRESS) {
            actionOverlay.updateForSyncStarted();
        } else if (mPhoto.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(GONE);
        } else {
            actionOverlay.setValue(mPhoto.getTaskHolder());
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        // The message is never marked as consumed.
        return false;
    }

    /**
     * Tolerates views that are absent from the inflated layout variant.
     */
    private void updateViewVisibility(final View view, final int visibility) {
        if (null != view) {
            view.setVisibility(visibility);
        }
    }

}
