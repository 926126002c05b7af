/*
 * Binds one VideoItem to a row or tile of child views. setValue fills in the title, duration,
 * size, type, date and thumbnail, then calls updateView. updateView sets the cloud badge, the
 * unsupported badge and curtain, and the transfer and action overlays from the item's task holder.
 * The item and view mode are kept in fields so updateView can run again later. While the layout is
 * attached to a window, its Handler is registered with the EventDispatcher for event code 95, and
 * each such message reruns updateView on the last bound item, so setValue has to have run first.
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
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
* Video details layout
 */
public class VideoItemLayout  extends RelativeLayout implements Handler.Callback,Selectable {

    private TextView itemName;

    private TextView videoDuration;

    private TextView creationDate;

    private TextView itemType;

    private TextView itemSize;

    private ActionOverlay actionOverlay;

    private ImageView checkMark;

    private ImageView thumbnail;

    private ImageView cloudBadge;

    private ImageView unsupportedBadge;

    private View dropboxCurtain;

    private View unsupportedFormatCurtain;

    private TransferProgress transferProgress;

    private TransferOverlay transferOverlay;

    /**
     * The Handler takes this view as its callback, so dispatched messages arrive in handleMessage
     * on the Looper of the thread that created the view.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Last item passed to setValue; updateView and thumbnailBadge read it again on every refresh.
     */
    private VideoItem mVideoItem;

    /**
     * View mode from setValue; only ViewMode.LIST changes the title colour and hides the
     * unsupported badge when a local thumbnail exists.
     */
    private ViewMode displayType;

    public VideoItemLayout(Context context) {
        super(context);
    }

    public VideoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout preview tools run with isInEditMode true, so the lookups are skipped and every
        // child field stays null.
        if (isInEditMode() == false) {
            thumbnail = (ImageView)findViewById(R.id.thumbnail);
            itemName = (TextView)findViewById(R.id.itemName);
            creationDate = (TextView)findViewById(R.id.creationDate);
            itemType = (TextView)findViewById(R.id.itemType);
            itemSize = (TextView)findViewById(R.id.itemSize);
            checkMark  = (ImageView)findViewById(R.id.checkmark);
            cloudBadge = (ImageView)findViewById(R.id.cloudBadge);
            unsupportedBadge = (ImageView)findViewById(R.id.unsupportedBadge);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            unsupportedFormatCurtain= findViewById(R.id.unsupportedFormatCurtain);
            actionOverlay = (ActionOverlay)findViewById(R.id.syncLayout);
            // The action overlay is given the curtain view so that it can control that view
            // itself.
            actionOverlay.setActionCurtain(dropboxCurtain);
            transferOverlay = (TransferOverlay)findViewById(R.id.overlayLayout);
            transferProgress = (TransferProgress)findViewById(R.id.transferLayout);
            videoDuration = (TextView) findViewById(R.id.videoDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers for event code 95 only while attached; the matching unregister in
        // onDetachedFromWindow stops refreshes once the view leaves the window.
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * The supported flag comes from isFormatSupported when the source helper has format checking
     * on, otherwise from isSupported; the same choice is repeated for title colour, thumbnail
     * background and badge.
     */
    public void setValue(VideoItem value,VideoItem nextValue, ViewMode type) {
        mVideoItem = value;
        displayType = type;

        if (itemName != null) {
            if (ServiceLocator.get(BusinessManager.class).sourceHelper.isFormatCheckEnabled()) {
                movieTitle(value.isFormatSupported());
            }else{
                movieTitle(mVideoItem.isSupported());
            }
            itemName.setText(value.getTitle());
        }
        if (videoDuration != null) {
                videoDuration.setText(value.getDuration());
        }

        if (itemSize != null) {
            // A remote item that is already downloaded hides its size but keeps the space
            // (INVISIBLE, not GONE).
            if (value.isRemote() && value.isDownloaded() ) {
                itemSize.setVisibility(View.INVISIBLE);
            }else {
                itemSize.setVisibility(View.VISIBLE);
                itemSize.setText(value.getSize());
            }
        }

        if (itemType != null) {
            itemType.setText(value.getType());
        }

        // Falls back to getDate when the creation date is null or empty, so an item without a
        // creation date still shows a date.
        String date = mVideoItem.getCreationDate();
        if (TextUtils.isEmpty(date)) {
            date = mVideoItem.getDate();
        }
        if (creationDate != null) {
            creationDate.setText(date);
        }

        // Clears any bitmap left from an earlier setValue so it does not show while the new
        // thumbnail loads.
        thumbnail.setImageBitmap(null);
        int thumbnailIconResId = R.drawable.default_thumbnail_home_video_supported;

        // The moments view always uses the fixed supported or unsupported video drawable as
        // background. Other views pick an icon from type, view mode and format, or use a magenta
        // colour when unsupported. In the moments case thumbnailIconResId stays the default
        // drawable and is the placeholder for the load below.
        if (getId() == R.id.moments_view) {
            if (ServiceLocator.get(BusinessManager.class).sourceHelper.isFormatCheckEnabled()) {
                movieThumbnail(mVideoItem.isFormatSupported(), R.drawable.default_thumbnail_home_video_supported);
            }else{
                movieThumbnail(mVideoItem.isSupported(), R.drawable.default_thumbnail_home_video_supported);
            }

        } else {
            thumbnailIconResId = ThumbnailResources.getItemIconWithContext(value.getType(), type, ContentListType.VIDEOS_ALL, value.getFormat());
            if (ServiceLocator.get(BusinessManager.class).sourceHelper.isFormatCheckEnabled()) {
                thumbnail.setBackgroundResource(mVideoItem.isFormatSupported() ?thumbnailIconResId : R.color.seagate_magenta);
            }else{
                thumbnail.setBackgroundResource(mVideoItem.isSupported() ? thumbnailIconResId : R.color.seagate_magenta);
            }
        }
        // A thumbnail is requested only for a non-empty URL; otherwise the background chosen above
        // is all that shows.
        String itemThumbnailUrl = "";
        if (TextUtils.isEmpty(value.getThumbnailUrl()) == false) {
            itemThumbnailUrl = value.getThumbnailUrl();
        }
        if (TextUtils.isEmpty(itemThumbnailUrl) == false) {
            ServiceLocator.get(ConnectorImageCache.class).loadThumbnail(itemThumbnailUrl, thumbnail, thumbnailIconResId, false);
        }

        // The checked state comes from the model here, while selectItem later toggles only the
        // view.
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);


        updateView();
    }

    /**
     * Only list mode changes the title colour: red when unsupported, black otherwise; other modes
     * keep the current colour.
     */
    private void movieTitle(boolean supportedValue){
        if (!supportedValue && displayType == ViewMode.LIST ) {
            itemName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        }else if (displayType == ViewMode.LIST ){
            itemName.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void movieThumbnail(boolean supportedValue,int itemIconWithContext){
        int id = 0;
        if(supportedValue) {
            id = R.drawable.default_thumbnail_home_video_supported;
        }else{
            id = R.drawable.default_thumbnail_home_video_unsupported;
        }
        thumbnail.setBackgroundResource(id);
    }

    /**
     * Returns true when the shown title contains the text "01 Rain Forest"; it reads the TextView,
     * so it reflects the last setValue.
     */
    public boolean isGsVideo(){
        if (itemName.getText()!=null && itemName.getText().toString().contains("01 Rain Forest"))
            return true;
        return false;
    }

    /**
     * Flips the check mark between VISIBLE and INVISIBLE without changing the item's checked flag,
     * so the next setValue resets it from the model.
     */
    @Override
    public void selectItem() {
        if (checkMark.getVisibility()==View.INVISIBLE){
            checkMark.setVisibility(View.VISIBLE);
        }else {
            checkMark.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Refreshes badges and overlays from mVideoItem without rebinding any text; it runs from
     * setValue and again for each event 95 message. The badge is hidden first so any cloud source
     * not matched below leaves it hidden.
     */
    private void updateView() {
        cloudBadge.setVisibility(View.INVISIBLE);
        switch (mVideoItem.getCloudSource()) {
            case GOOGLE_DRIVE:
                cloudBadge.setImageResource(R.drawable.thumb_ol_drive);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            case DROPBOX:
                cloudBadge.setImageResource(R.drawable.thumb_ol_dropbox);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            case NONE:
                cloudBadge.setVisibility(View.INVISIBLE);
                break;
        }

        if (ServiceLocator.get(BusinessManager.class).sourceHelper.isFormatCheckEnabled()) {
            thumbnailBadge(mVideoItem.isFormatSupported());
        }else{
            thumbnailBadge(mVideoItem.isSupported());
        }

        // Without a task holder both transfer views are cleared and progress collapses; with one,
        // progress shows without a cancel button and the overlay shows the same task.
        if (mVideoItem.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(mVideoItem.getTaskHolder());

            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(mVideoItem.getTaskHolder());
        }

        // The overlay is switched to partial-file display only for a remote, not downloaded item
        // whose unfinished task MediaUtils2 reports as another download in progress for the
        // current device id.
        if (mVideoItem.getTaskHolder() != null &&
                mVideoItem.isDownloaded() == false &&
                mVideoItem.isRemote() &&
                mVideoItem.getTaskHolder().getState() != TransferControl.TransferState.FINISHED &&
                MediaUtils2.isOtherDownloadInProgress(mVideoItem.getTaskHolder(), mVideoItem.isRemote(),
                        ServiceLocator.get(BusinessManager.class).appState.getDeviceId())) {
            transferOverlay.updateForPartialFile();
        }

        // A sync in progress takes priority. Otherwise, with no task holder the action overlay is
        // cleared and hidden. With a task holder, the task is passed on and visibility is left
        // unchanged.
        if (mVideoItem.getSyncState() == TaskState.IN_PROGRESS) {
            actionOverlay.updateForSyncStarted();
        }else if (mVideoItem.getTaskHolder() == null){
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else{
                actionOverlay.setValue(mVideoItem.getTaskHolder());
        }
    }

    /**
     * For an unsupported item, a non-remote item with a thumbnail URL keeps its thumbnail: in list
     * mode the badge is hidden, in other modes badge and curtain show over it. Any other
     * unsupported item is cleared to magenta and shows the badge without a curtain. Supported
     * items hide both.
     */
    private void thumbnailBadge(boolean supported){
        if (!supported) {
            // true unless a thumbnail URL exists for a non-remote item
            boolean noLocalThumbnail = true;

            if (TextUtils.isEmpty(mVideoItem.getThumbnailUrl()) == false &&
                    mVideoItem.isRemote() == false) {
                noLocalThumbnail = false;
            }
            if (noLocalThumbnail) {
                thumbnail.setImageBitmap(null);
                thumbnail.setBackgroundResource(R.color.seagate_magenta);
            }

            if (displayType == ViewMode.LIST ) {
                if (noLocalThumbnail) {
                    updateViewVisibility(unsupportedBadge, View.VISIBLE);
                } else {
                    updateViewVisibility(unsupportedBadge, View.GONE);
                }
            } else {
                updateViewVisibility(unsupportedBadge, View.VISIBLE);
                updateViewVisibility(unsupportedFormatCurtain, noLocalThumbnail ? View.GONE : View.VISIBLE);
            }
        }else{
            updateViewVisibility(unsupportedBadge, View.GONE);
            updateViewVisibility(unsupportedFormatCurtain, View.GONE);
        }
    }

    /**
     * Reacts only to what == 95 and returns false, so the message is reported as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 95:
            updateView();
            break;
        }
        return false;
    }

    /**
     * findViewById returns null when a layout lacks the id, and these fields stay null in edit
     * mode.
     */
    private void updateViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
