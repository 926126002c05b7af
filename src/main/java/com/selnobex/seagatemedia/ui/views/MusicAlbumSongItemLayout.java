/*
 * Binds an AudioFile to one song row. setValue stores the item and view mode, fills the text,
 * check mark, now-playing source and thumbnail, and then calls updateView for the badges and the
 * transfer and action overlays. While the row is attached, its Handler is registered with the
 * EventDispatcher for event 95, and each such message reruns updateView on the stored item, so
 * setValue must have run before events can arrive. Child views are found once, in onFinishInflate.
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
import com.selnobex.seagatemedia.businesscommon.UploadItem;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;

/**
 * Selectable song item layout component which holds the layout used to
 * display a song of an album.
 */
public class MusicAlbumSongItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ActionOverlay actionOverlay;

    /**
     * Item from the last setValue call; updateView reads it, including when it is rerun by an
     * event message.
     */
    private AudioFile aSongItem;

    private TextView artistName;

    private ImageView checkMark;

    private ImageView cloudBadge;

    private ViewMode displayType;

    private View dropboxCurtain;

    private NowPlayingIndicator nowPlaying;

    private TextView songDuration;

    private TextView songName;

    private ImageView thumbnail;

    private TransferOverlay transferOverlay;

    private TransferProgress transferProgress;

    private ImageView unsupportedBadge;

    /**
     * Uses this view as its callback, so dispatched messages reach handleMessage on the Looper of
     * the thread that built the view.
     */
    private Handler uiHandler = new Handler(this);

    public MusicAlbumSongItemLayout(Context context) {
        super(context);
    }

    public MusicAlbumSongItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicAlbumSongItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            cloudBadge = (ImageView) findViewById(R.id.dropboxIcon);

            songName = (TextView) findViewById(R.id.songName);
            artistName = (TextView) findViewById(R.id.artistName);
            songDuration = (TextView) findViewById(R.id.songDuration);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            nowPlaying = (NowPlayingIndicator) findViewById(R.id.nowplaying);
            // Starts with a cancel button; updateView turns it off whenever the item has a task
            // holder.
            transferProgress.setHasCancelButton(true);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            actionOverlay.setActionCurtain(dropboxCurtain);
            unsupportedBadge = (ImageView) findViewById(R.id.unsupportedBadge);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so only attached rows get refresh
        // messages for event 95.
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * Sets the audio file item layout values.
     * 
     * @param aSongItem audio file item to set.
     * @param previousItem previous audio file item (unused)
     */
    public void setValue(AudioFile aSongItem, AudioFile previousItem, ViewMode displayType) {
        this.aSongItem = aSongItem;
        this.displayType = displayType;
        // if audio file item supports, set name font to black for list view, otherwise red.
        if (!aSongItem.isSupported() && displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        } else {
            // Outside LIST mode the text color is not set here and keeps whatever value the view
            // already has.
            if (displayType == ViewMode.LIST) {
                songName.setTextColor(getResources().getColor(R.color.black));
            }
        }
        songName.setText(aSongItem.getTitle());
        // set artist and duration if TextView for them is not null.
        if (artistName != null) {
            artistName.setText(aSongItem.getArtist());
        }
        if (songDuration != null) {
            songDuration.setText(aSongItem.getDuration());
        }
        // Reflects the item's checked flag; selectItem later toggles only the view.
        checkMark.setVisibility(this.aSongItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        if (nowPlaying != null && nowPlaying.getVisibility() == View.VISIBLE) {
            nowPlaying.setVisibility(View.GONE);
        }
        // For a locally available item with a task holder, the holder is cast to UploadItem and
        // its file path goes second, beside the item path. With no holder, the item path alone
        // goes second. Other items pass the path first and null second.
        if (nowPlaying != null && MediaUtils2.isLocallyAvailable(aSongItem)) {
            if (aSongItem.getTaskHolder() != null) {
                nowPlaying.setSongUrl(aSongItem.getPath(), ((UploadItem) aSongItem.getTaskHolder())
                        .getFilePath());
            } else {
                nowPlaying.setSongUrl(null, aSongItem.getPath());
            }
        } else {
            nowPlaying.setSongUrl(aSongItem.getPath(), null);
        }

        // Looked up from the icon name and view mode, always with the SONGS_ALL list type.
        int defaultIcon = ThumbnailResources.getItemIcon(aSongItem.getIconName(), displayType,
                ContentListType.SONGS_ALL);
        // Clearing the bitmap drops any image left from an earlier item, so the background set
        // next is what shows.
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(aSongItem.isSupported() ? defaultIcon
                : R.color.seagate_green);

        // A cache load runs only for a non-empty thumbnail URL, with defaultIcon passed along with
        // the target view.
        if (!TextUtils.isEmpty(aSongItem.getThumbnailUrl())) {
            ServiceLocator.get(ConnectorImageCache.class)
                    .loadImage(aSongItem.getThumbnailUrl(), thumbnail, defaultIcon);
        }
        updateView();

    }

    /**
     * Flips the check mark between INVISIBLE and VISIBLE, and a GONE mark becomes INVISIBLE. The
     * item's checked flag is left as is, so the next setValue shows that flag again.
     */
    @Override
    public void selectItem() {
        // when click the item, the check mark displays
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the state-driven parts of the row from aSongItem: the provider badge, the transfer
     * views, the unsupported badge and the action overlay. Both setValue and event 95 messages
     * call it.
     */
    private void updateView() {
        // Reset first, so a provider matched by none of the cases leaves the badge INVISIBLE.
        cloudBadge.setVisibility(View.INVISIBLE);
        switch (aSongItem.getProvider()) {
        case NONE:
            cloudBadge.setVisibility(View.GONE);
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
        // With no task holder, both transfer views are unbound, but only transferProgress is
        // hidden.
        if (aSongItem.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(aSongItem.getTaskHolder());
            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(aSongItem.getTaskHolder());
        }
        // For an unsupported item in LIST mode, the badge shows only when there is no thumbnail
        // URL: an empty URL gives VISIBLE and a URL gives GONE. In any other mode it shows, and
        // supported items hide it.
        if (!aSongItem.isSupported()) {
            boolean thumbnailEmpty = TextUtils.isEmpty(aSongItem.getThumbnailUrl());
            if ((displayType == ViewMode.LIST) && thumbnailEmpty) {
                updateViewVisibility(unsupportedBadge, View.VISIBLE);
            } else if ((displayType == ViewMode.LIST) && !thumbnailEmpty) {
                updateViewVisibility(unsupportedBadge, View.GONE);
            } else {
                updateViewVisibility(unsupportedBadge, View.VISIBLE);
            }
        } else {
            updateViewVisibility(unsupportedBadge, View.GONE);
        }

        // An IN_PROGRESS task makes the cloud badge visible whatever the provider switch chose,
        // and marks the overlay as syncing. Otherwise the overlay is hidden when there is no task
        // holder, or bound to the holder when there is one.
        if (aSongItem.getTaskState() == TaskState.IN_PROGRESS) {
            cloudBadge.setVisibility(VISIBLE);
            actionOverlay.updateForSyncStarted();
        } else if (aSongItem.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(aSongItem.getTaskHolder());
        }
    }

    /**
     * Returning false in every case lets the Handler go on to its own handleMessage after this
     * callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 95 is the event registered in onAttachedToWindow
        if (msg.what == 95) {
            updateView();
        }
        return false;
    }

    private void updateViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

}
