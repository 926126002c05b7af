/*
 * Renders one song row from an AudioFile. setValue fills the text, check mark, now-playing source
 * and thumbnail, then calls updateView. updateView sets the cloud badge, unsupported badge,
 * transfer progress, transfer overlay and action overlay from the item's provider, support flag,
 * task holder and sync state. Between attach and detach, the row's Handler is registered with the
 * EventDispatcher for event code 95, and each such message re-runs updateView against the stored
 * item and view mode. onFinishInflate must come before setValue, and setValue must come before any
 * event 95, because updateView reads aSongItem and displayType.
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
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
 * 
 * Layout view with CheckMark, Artwork, Dropbox Show, SongName, and SongDuration
 */
public class PlaylistSongsItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ImageView checkMark;
    private TextView songName;
    private TextView artistName;
    private TextView albumName;
    private TextView songDuration;
    private ImageView thumbnail;
    private ImageView cloudBadge;
    private TransferProgress transferProgress;
    private TransferOverlay transferOverlay;
    private NowPlayingIndicator nowPlaying;
    /**
     * Item from the last setValue. updateView reads it again on each event 95, so it must stay set
     * after the first bind.
     */
    private AudioFile aSongItem;
    /**
     * View mode from the last setValue. In updateView it decides whether an unsupported item that
     * has a thumbnail URL still shows the unsupported badge.
     */
    private ViewMode displayType;
    private View dropboxCurtain;
    private ActionOverlay actionOverlay;
    private ImageView sortHambuger;
    private ImageView unsupportedBadge;

    /**
     * Constructed with this view as its callback, so messages sent to it go to handleMessage on
     * the Looper of the constructing thread.
     */
    private Handler uiHandler = new Handler(this);

    public PlaylistSongsItemLayout(Context context) {
        super(context);
    }

    public PlaylistSongsItemLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PlaylistSongsItemLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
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
            albumName = (TextView) findViewById(R.id.albumName);
            songDuration = (TextView) findViewById(R.id.songDuration);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            nowPlaying = (NowPlayingIndicator) findViewById(R.id.nowplaying);
            // The cancel button is enabled at inflate. updateView turns it off whenever a task
            // holder is present, and nothing in this class turns it back on.
            transferProgress.setHasCancelButton(true);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // Links the action overlay to the curtain view found just above.
            actionOverlay.setActionCurtain(dropboxCurtain);
            sortHambuger = (ImageView) findViewById(R.id.imageViewHamburger);
            unsupportedBadge = (ImageView) findViewById(R.id.unsupportedBadge);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * Set the view with the song item value
     * 
     * @param item AudioFile
     */
    public void setValue(AudioFile item, AudioFile currentPlayingItem, ViewMode viewReverse) {

        aSongItem = item;
        displayType = viewReverse;
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // Text color is only set in LIST mode: the red resource for an unsupported item, black
        // otherwise. In other view modes the song name keeps whatever color it already had.
        if (!item.isSupported() && viewReverse == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        } else {
            if (viewReverse == ViewMode.LIST) {
                songName.setTextColor(getResources().getColor(R.color.black));
            }
        }
        songName.setText(item.getTitle());

        if (artistName != null) {
            artistName.setText(item.getArtist());
        }
        if (songDuration != null) {
            songDuration.setText(item.getDuration());
        }
        if (albumName != null) {
            albumName.setText(item.getAlbumName());
        }
        // Any visible now-playing indicator is hidden before its source is reset; this method
        // never makes it visible.
        if (nowPlaying != null) {
            if (nowPlaying.getVisibility() == View.VISIBLE) {
                nowPlaying.setVisibility(View.GONE);
            }
        }
        // When MediaUtils2.isLocallyAvailable returns true, the second argument is a local path.
        // It is the task holder's file path when a task exists, otherwise the item's own path. The
        // task holder of such an item must be an UploadItem, or the cast throws
        // ClassCastException.
        if (nowPlaying != null && MediaUtils2.isLocallyAvailable(item)) {
            if (item.getTaskHolder() != null) {
                nowPlaying.setSongUrl(item.getPath(),
                        ((UploadItem) item.getTaskHolder()).getFilePath());
            } else {
                nowPlaying.setSongUrl(null, item.getPath());
            }
        } else {
            nowPlaying.setSongUrl(item.getPath(), null);
        }

        // The fallback icon depends on genre and view mode, with SONGS_ALL as the list type. It
        // serves both as the background and as the loader's placeholder.
        int iconResId = ThumbnailResources.getItemIcon(item.getGenre(), viewReverse,
                ContentListType.SONGS_ALL);
        // Clears the bitmap from an earlier setValue. An unsupported item gets a solid color
        // background instead of the genre icon.
        thumbnail.setImageBitmap(null);
        if (!item.isSupported()) {
            thumbnail.setBackgroundResource(R.color.seagate_green);
        } else {
            thumbnail.setBackgroundResource(iconResId);
        }
        // TextUtils.isEmpty is true for null and for an empty string. In either case no load
        // starts, and only the background set above shows.
        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            ServiceLocator.get(ConnectorImageCache.class).loadImage(
                    item.getThumbnailUrl(),
                    thumbnail, iconResId);
        }

        // Applies the state-dependent part at once, so badges and overlays match the new item
        // without waiting for event 95.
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

    /**
     * Update the view based on the state of the item it is to be displayed for.
     */
    private void updateView() {

        // Reset first, so any provider value other than the three cases below leaves the badge
        // INVISIBLE.
        cloudBadge.setVisibility(View.INVISIBLE);
        switch (aSongItem.getCloudProvider()) {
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
        // In list view an unsupported item shows the badge only when it has no thumbnail;
        // other views always show it for unsupported items. Supported items hide it.
        if (!aSongItem.isSupported()) {
            boolean shouldShowBadge = TextUtils.isEmpty(aSongItem.getThumbnailUrl());
            if (displayType == ViewMode.LIST) {
                if (shouldShowBadge) {
                    updateViewVisibility(unsupportedBadge, View.VISIBLE);
                } else {
                    updateViewVisibility(unsupportedBadge, View.GONE);
                }
            } else {
                updateViewVisibility(unsupportedBadge, View.VISIBLE);
            }
        } else {
            updateViewVisibility(unsupportedBadge, View.GONE);
        }

        // Without a task holder, the progress and overlay values are both cleared, but only the
        // progress view is hidden; the transfer overlay keeps its current visibility.
        if (aSongItem.getTaskHolder() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            // While a task is shown, the cancel button is turned off, overriding the setting made
            // at inflate.
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(aSongItem.getTaskHolder());

            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(aSongItem.getTaskHolder());
        }

        // An in-progress sync takes precedence. It forces the cloud badge visible even for
        // provider NONE, overriding the GONE set above. It updates the action overlay for a
        // started sync without reading the task holder.
        if (aSongItem.getSyncState() == TaskState.IN_PROGRESS) {
            cloudBadge.setVisibility(View.VISIBLE);
            actionOverlay.updateForSyncStarted();
        } else if (aSongItem.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(aSongItem.getTaskHolder());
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
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }
    
    /**
     * Applies the visibility only when the view exists. Every call in this class passes
     * unsupportedBadge.
     */
    private void updateViewVisibility(View view,int visibilityStatus)
    {
        if( view != null)
            view.setVisibility(visibilityStatus);
    }
}
