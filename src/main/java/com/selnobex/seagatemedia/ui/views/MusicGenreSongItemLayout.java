/*
 * Renders one song row: title, artist, duration, check mark, thumbnail, cloud-provider badge,
 * unsupported badge and the transfer and sync overlays. Child views are looked up once in
 * onFinishInflate, so setValue can only run after inflation. setValue binds an AudioFile and ends
 * by calling updateView, which refreshes only the badges and overlays. The same updateView runs
 * again whenever event 95 reaches uiHandler, which the dispatcher holds only between
 * onAttachedToWindow and onDetachedFromWindow.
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

/*
 * Genre Songs Item layout
 */

public class MusicGenreSongItemLayout extends RelativeLayout implements
        Handler.Callback, Selectable {

    private TextView songName;
    private TextView artistName;
    private TextView songDuration;
    private ImageView checkMark;

    private ViewMode displayType;

    private ImageView thumbnail;
    private ImageView unsupportedBadge;
    private ImageView cloudBadge;
    private TransferProgress transferProgress;
    private TransferOverlay transferOverlay;
    private ActionOverlay actionOverlay;
    private View dropboxCurtain;
    private NowPlayingIndicator nowPlaying;
    /**
     * Item bound by setValue; every updateView, including those triggered by event 95, reads its
     * cloud provider, transfer, support flag and task state.
     */
    private AudioFile aSongItem;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the view and routes each
     * delivered message to handleMessage below.
     */
    private Handler uiHandler = new Handler(this);

    public MusicGenreSongItemLayout(Context context) {
        super(context);
    }

    public MusicGenreSongItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicGenreSongItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the lookups are skipped and every field stays null, so only the
        // preview can render.
        if (!this.isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);

            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            cloudBadge = (ImageView) findViewById(R.id.dropboxIcon);

            songName = (TextView) findViewById(R.id.songName);
            artistName = (TextView) findViewById(R.id.artistName);
            songDuration = (TextView) findViewById(R.id.songDuration);

            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);

            nowPlaying = (NowPlayingIndicator) findViewById(R.id.nowplaying);

            // This only sets the initial state, because updateView turns the cancel button off
            // whenever a transfer is shown.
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
        EventDispatcher evt = ServiceLocator.get(EventDispatcher.class);
        // Registering on attach and unregistering on detach pairs the two calls, so the dispatcher
        // keeps this handler only while the view is in a window.
        evt.register(95, this.uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventDispatcher evt = ServiceLocator.get(EventDispatcher.class);
        evt.unregister(95, this.uiHandler);
    }

    public void setValue(AudioFile aSongItem, AudioFile aPlayingItem, ViewMode displayType) {
        this.aSongItem = aSongItem;
        this.displayType = displayType;

        // Text colour is set only in LIST mode: red for unsupported items and black otherwise; in
        // any other mode the colour is left as it was.
        if ((!this.aSongItem.isSupported()) && displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        } else if (displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.black));
        }
        songName.setText(aSongItem.getTitle());

        // Artist and duration are null-checked, so a layout without these views still binds;
        // findViewById returns null for ids it cannot find.
        if (artistName != null) {
            artistName.setText(aSongItem.getArtist());
        }
        if (songDuration != null) {
            songDuration.setText(aSongItem.getDuration());
        }

        if (this.aSongItem.isChecked()) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }

        if (nowPlaying != null && nowPlaying.getVisibility() == View.VISIBLE) {
            nowPlaying.setVisibility(View.GONE);
        }

        // Chooses the now-playing sources: a local item with a transfer passes its song URL plus
        // the upload's file path, a local item without one passes null plus the song URL, and
        // everything else passes the song URL alone. The cast requires a local item's transfer to
        // be an UploadItem.
        if (nowPlaying != null && MediaUtils2.isLocallyAvailable(aSongItem)) {
            if (aSongItem.getTransfer() != null) {
                nowPlaying.setSongUrl(aSongItem.getSongUrl(),
                        ((UploadItem) aSongItem.getTransfer()).getFilePath());
            } else {
                nowPlaying.setSongUrl(null, aSongItem.getSongUrl());
            }
        } else {
            nowPlaying.setSongUrl(aSongItem.getSongUrl(), null);
        }

        // Default icon depends on the genre and display mode and is always looked up for the
        // all-songs list type.
        int defaultId = ThumbnailResources.getItemIcon(aSongItem.getGenre(), displayType,
                ContentListType.SONGS_ALL);

        // Clearing the bitmap stops the previous item's image from staying visible, whether or not
        // a new thumbnail URL exists. The background shows the genre icon, or the green colour for
        // unsupported items.
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(aSongItem.isSupported() ? defaultId
                : R.color.seagate_green);
        if (!TextUtils.isEmpty(aSongItem.getThumbnailUrl())) {
            ConnectorImageCache cCache = ServiceLocator
                    .get(ConnectorImageCache.class);
            // The cache receives defaultId as its fallback image for this URL.
            cCache.loadImage(aSongItem.getThumbnailUrl(), thumbnail, defaultId);
        }
        updateView();
    }

    @Override
    public void selectItem() {
        // Toggles only the check mark's visibility and leaves the item's checked flag unchanged,
        // so the next setValue restores the mark from isChecked.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-derives the transfer-dependent parts from aSongItem; it is safe to repeat and runs on
     * every bind and on every event 95.
     */
    private void updateView() {
        // Starts invisible, so a provider outside the three cases keeps its space but shows
        // nothing, while NONE removes the badge with GONE.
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

        if (aSongItem.getTransfer() == null) {
            transferProgress.setValue(null);
            transferOverlay.setValue(null);
            transferProgress.setVisibility(View.GONE);
        } else {
            // A pending transfer shows both progress and overlay and hides the cancel button that
            // onFinishInflate enabled.
            transferProgress.setHasCancelButton(false);
            transferProgress.setVisibility(View.VISIBLE);
            transferProgress.setValue(aSongItem.getTransfer());
            transferOverlay.setVisibility(View.VISIBLE);
            transferOverlay.setValue(aSongItem.getTransfer());
        }

        // Unsupported badge rule: in LIST mode it shows only when there is no thumbnail URL, in
        // other modes it always shows, and it is hidden for supported items. For example, an
        // unsupported LIST item that has a thumbnail URL gets GONE.
        if (!aSongItem.isSupported()) {
            boolean thumbnailEmpty = TextUtils.isEmpty(aSongItem.getThumbnailUrl());
            if (displayType == ViewMode.LIST) {
                if (thumbnailEmpty) {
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

        // An in-progress task forces the cloud badge visible, even after NONE set it to GONE, and
        // skips setting the overlay's transfer value.
        if (aSongItem.getTaskState() == TaskState.IN_PROGRESS) {
            cloudBadge.setVisibility(View.VISIBLE);
            actionOverlay.updateForSyncStarted();
        } else if (aSongItem.getTransfer() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(aSongItem.getTransfer());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        // Returning false lets Handler also run its own handleMessage after this one.
        return false;
    }

    /**
     * Null-tolerant visibility setter for views that a layout may not contain.
     */
    private void updateViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
