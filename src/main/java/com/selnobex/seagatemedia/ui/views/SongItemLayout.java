/*
 * A song row or tile in a content list that shows an AudioFile's metadata, thumbnail, cloud badge,
 * unsupported-format state and transfer or sync overlays. setValue binds an item: it sets the
 * check mark, the title colour, the metadata fields chosen by the selectable flag, the now-playing
 * source and the thumbnail, then calls updateView for the badges and overlays. While attached to a
 * window, the view listens for event 95 through a Handler and reruns updateView on the bound item,
 * so transfer states refresh without rebinding. Several optional views are null-checked because
 * some layouts leave them out.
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

public class SongItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ImageView thumbnail;

    private ImageView cloudBadge;

    private ImageView checkMark;

    private TextView songName;

    private TextView artistName;

    private TextView albumName;

    private TextView songDuration;

    private TextView itemType;

    private TextView itemSize;

    private TextView creationDate;

    private ImageView unsupportedBadge;

    private View dropboxCurtain;

    private ActionOverlay actionOverlay;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the view; dispatched event
     * 95 messages arrive in handleMessage.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Last item given to setValue. updateView reads it, so setValue must run before any event 95
     * is handled.
     */
    private AudioFile aSongItem;

    private ViewMode displayType;

    private TransferOverlay transferOverlay;

    private TransferProgress transferProgress;

    private NowPlayingIndicator nowPlaying;

    private View unsupportedFormatCurtain;

    public SongItemLayout(Context context) {
        super(context);
    }

    public SongItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            cloudBadge = (ImageView) findViewById(R.id.cloudBadge);
            checkMark = (ImageView) findViewById(R.id.checkmark);
            songName = (TextView) findViewById(R.id.songName);
            artistName = (TextView) findViewById(R.id.artistName);
            albumName = (TextView) findViewById(R.id.albumName);
            itemType = (TextView) findViewById(R.id.itemType);
            itemSize = (TextView) findViewById(R.id.itemSize);
            creationDate = (TextView) findViewById(R.id.creationDate);
            unsupportedBadge = (ImageView) findViewById(R.id.unsupportedBadge);
            songDuration = (TextView) findViewById(R.id.songDuration);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            nowPlaying = (NowPlayingIndicator) findViewById(R.id.nowplaying);
            transferProgress.setHasCancelButton(false);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            unsupportedFormatCurtain = findViewById(R.id.unsupportedFormatCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // The action overlay receives the dropbox curtain view to control.
            actionOverlay.setActionCurtain(dropboxCurtain);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventDispatcher dispatcher = ServiceLocator
                .get(EventDispatcher.class);
        // Registration is tied to attach and detach, so only rows that are attached receive
        // refresh events.
        dispatcher.register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventDispatcher dispatcher = ServiceLocator
                .get(EventDispatcher.class);
        dispatcher.unregister(95, uiHandler);
    }

    public void setValue(AudioFile songItem, AudioFile prevSongItem, ViewMode displayType,
            boolean selectable) {
        aSongItem = songItem;
        this.displayType = displayType;

        // The check state is read from the model on every bind, so a re-bound row never keeps the
        // previous item's mark.
        checkMark.setVisibility(songItem.isChecked() ? View.VISIBLE : View.INVISIBLE);

        // The title colour is set only in LIST mode; other modes keep the colour from the layout.
        if (!songItem.isSupported() && displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.unsupported_item_red));
        } else if (displayType == ViewMode.LIST) {
            songName.setTextColor(getResources().getColor(R.color.black));
        }

        songName.setText(songItem.getTitle());

        // Selectable mode shows type, size and date; otherwise artist, duration and album are
        // shown. An artist or album of null or "#Unknown" is shown as blank.
        if (artistName != null && !selectable) {
            if (songItem.getArtist() == null || songItem.getArtist().equals("#Unknown")) {
                artistName.setText("");
            } else {
                artistName.setText(songItem.getArtist());
            }
        }

        if (songDuration != null && !selectable) {
            songDuration.setText(songItem.getDuration());
        }

        if (itemType != null && selectable) {
            itemType.setText(songItem.getFileType());
        }

        if (albumName != null && !selectable) {
            if (songItem.getAlbum() == null || songItem.getAlbum().equals("#Unknown")) {
                albumName.setText("");
            } else {
                albumName.setText(songItem.getAlbum());
            }
        }

        if (itemSize != null && selectable) {
            itemSize.setText(songItem.getSize());
        }

        if (creationDate != null && selectable) {
            creationDate.setText(songItem.getModifiedText());
        }

        // The indicator is hidden on each bind before a new song source is given to it.
        if (nowPlaying != null && nowPlaying.getVisibility() == View.VISIBLE) {
            nowPlaying.setVisibility(View.GONE);
        }

        // For a local item, the path goes second; when a task holder exists, the first argument is
        // the item path and the second is the upload's file path. A remote item passes only its
        // path, first.
        if (nowPlaying != null) {
            if (MediaUtils2.isLocallyAvailable(songItem)) {
                if (songItem.getTaskHolder() != null) {
                    nowPlaying.setSongUrl(songItem.getPath(),
                            ((UploadItem) songItem.getTaskHolder()).getFilePath());
                } else {
                    nowPlaying.setSongUrl(null, songItem.getPath());
                }
            } else {
                nowPlaying.setSongUrl(songItem.getPath(), null);
            }
        }

        // The icon depends on file type and view mode; unsupported items get a plain green
        // background instead. The bitmap is cleared first so an earlier item's thumbnail never
        // shows while the new one loads.
        int thumbnailBackground = ThumbnailResources.getItemIcon(songItem.getFileType(), displayType,
                ContentListType.SONGS_ALL);
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(songItem.isSupported() ? thumbnailBackground
                : R.color.seagate_green);

        // A remote thumbnail is loaded only when there is a URL, and the icon resource is passed
        // along with it.
        if (!TextUtils.isEmpty(songItem.getThumbnailUrl())) {
            ConnectorImageCache connectorImageCache = ServiceLocator
                    .get(ConnectorImageCache.class);
            connectorImageCache.loadImage(songItem.getThumbnailUrl(), thumbnail,
                    thumbnailBackground);
        }

        updateView();
    }

    @Override
    public void selectItem() {
        // VISIBLE becomes INVISIBLE and INVISIBLE becomes VISIBLE; any other state also falls to
        // INVISIBLE.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    private void updateView() {
        // Reset first, so any provider not listed in the switch ends up with the badge hidden.
        cloudBadge.setVisibility(View.INVISIBLE);

        switch (aSongItem.getProvider()) {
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
            default:
                break;
        }

        if (!aSongItem.isSupported()) {
            // An unsupported item with no thumbnail URL, or with a local path, is drawn as a green
            // block. Example: an unsupported remote item with a thumbnail in LIST mode gets badge
            // GONE and curtain VISIBLE.
            boolean unsupportedFile = TextUtils.isEmpty(aSongItem.getThumbnailUrl()) || aSongItem.isLocalPath();
            if (unsupportedFile) {
                thumbnail.setImageBitmap(null);
                thumbnail.setBackgroundResource(R.color.seagate_green);
            }

            if (displayType == ViewMode.LIST) {
                if (unsupportedFile) {
                    unsupportedBadge.setVisibility(View.VISIBLE);
                } else {
                    unsupportedBadge.setVisibility(View.GONE);
                }
            } else {
                // In non-list modes, every unsupported item shows the badge.
                unsupportedBadge.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(aSongItem.getThumbnailUrl()) && unsupportedFormatCurtain != null) {
                unsupportedFormatCurtain.setVisibility(View.VISIBLE);
            } else if (unsupportedFormatCurtain != null) {
                unsupportedFormatCurtain.setVisibility(View.GONE);
            }

        } else {
            unsupportedBadge.setVisibility(View.GONE);
            if (unsupportedFormatCurtain != null) {
                unsupportedFormatCurtain.setVisibility(View.GONE);
            }
        }

        // With no task, both values are cleared and the progress bar is hidden; the overlay's
        // visibility is not changed here.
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

        // The partial-file overlay is shown only for a local non-directory item whose task is
        // unfinished, when MediaUtils2 reports another download in progress for this device ID.
        if (aSongItem.getTaskHolder() != null && !aSongItem.isDirectory()
                && aSongItem.isLocalPath()
                && aSongItem.getTaskHolder().getState() != TransferControl.TransferState.FINISHED
                && MediaUtils2.isOtherDownloadInProgress(aSongItem.getTaskHolder(),
                        aSongItem.isLocalPath(),
                        ServiceLocator.get(BusinessManager.class)
                                .appState.getDeviceId())) {
            transferOverlay.updateForPartialFile();
        }

        // IN_PROGRESS wins over the holder checks, so the sync-started state shows even when there
        // is no task holder.
        if (aSongItem.getTaskState() == TaskState.IN_PROGRESS) {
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
        }
        // Returning false lets the Handler's own handleMessage also run after this callback.
        return false;
    }
}
