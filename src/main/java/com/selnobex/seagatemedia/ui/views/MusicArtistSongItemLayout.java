/*
 * Shows one AudioFile as a song row. setValue records the item and view mode, sets the check mark,
 * the title color and text, the now-playing source and the thumbnail, and ends by calling
 * updateView. updateView draws the provider badge, transfer progress, unsupported badge and action
 * overlay. The row's Handler is registered with the EventDispatcher for event 95 from attach to
 * detach, and each message reruns updateView on the stored item, which must therefore have been
 * set by setValue first. Views are looked up once after inflation.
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
 * display a song of an artist.
 */
public class MusicArtistSongItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ActionOverlay actionOverlay;

    /**
     * Set by setValue and read by updateView, also when updateView runs from a dispatched message.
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
     * Built with this view as callback, so messages handled by it land in handleMessage on the
     * Looper of the creating thread.
     */
    private Handler uiHandler = new Handler(this);

    public MusicArtistSongItemLayout(Context context) {
        super(context);
    }

    public MusicArtistSongItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicArtistSongItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Edit mode skips every lookup, leaving all child fields null.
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
            // Cancel button is on by default; updateView switches it off as soon as a task holder
            // is bound.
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
        // Registered here and removed in onDetachedFromWindow, so a detached row gets no event 95
        // refreshes.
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
     * @param displayType display type
     */
    public void setValue(AudioFile aSongItem, AudioFile previousItem, ViewMode displayType) {
        this.aSongItem = aSongItem;
        this.displayType = displayType;
        // Copies the item's checked flag onto the mark before anything else is bound.
        checkMark.setVisibility(this.aSongItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // if audio file item supports, set name font to black for list view, otherwise red.
        if (!aSongItem.isSupported() && displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        } else {
            // In any mode other than LIST the text color is left at its current value.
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
        // Each bind hides the indicator before giving it a new source.
        if (nowPlaying != null && nowPlaying.getVisibility() == View.VISIBLE) {
            nowPlaying.setVisibility(View.GONE);
        }
        // For a locally available item, the path goes second; when a task holder exists, the
        // holder is cast to UploadItem, its file path goes second, and the item path goes first.
        // For any other item, the path goes first and null second.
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

        // Icon depends on the icon name and view mode, with the list type fixed at SONGS_ALL.
        int defaultIcon = ThumbnailResources.getItemIcon(aSongItem.getIconName(), displayType,
                ContentListType.SONGS_ALL);
        // Drops any bitmap from a previous item so the background resource set next is what is
        // seen.
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(aSongItem.isSupported() ? defaultIcon
                : R.color.seagate_green);

        // No load is started for an empty or null URL, and defaultIcon goes to the cache along
        // with the view.
        if (!TextUtils.isEmpty(aSongItem.getThumbnailUrl())) {
            ServiceLocator.get(ConnectorImageCache.class)
                    .loadImage(aSongItem.getThumbnailUrl(), thumbnail, defaultIcon);
        }
        // Called last, since it relies on aSongItem and displayType having been assigned above.
        updateView();

    }

    /**
     * Switches INVISIBLE to VISIBLE and anything else, GONE included, to INVISIBLE. The item
     * itself is not updated, so a later setValue shows its checked flag again.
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
     * Applies the item's provider, task holder, support flag and task state to the badges and
     * overlays; setValue and event 95 messages both call it.
     */
    private void updateView() {
        // Made INVISIBLE up front, so a provider with no matching case keeps it that way.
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

        // Without a task holder, both transfer views get null values, but only the progress view
        // is set to GONE.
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
        // Unsupported item in LIST mode: no thumbnail URL shows the badge and a URL hides it. In
        // other modes an unsupported item always shows it, and a supported one never does.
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

        // IN_PROGRESS overrides the provider switch by showing the cloud badge and tells the
        // overlay a sync has started. Otherwise a missing task holder hides the overlay, and a
        // present one is bound to it.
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
     * Always returns false, so the Handler's own handleMessage still runs after this callback.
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
