/*
 * Renders one row or grid cell for a FileEntry in a content list and keeps its transfer overlays
 * current. setValue stores the entry and picks a renderer for its type through an instanceof
 * chain; the renderer fills name, size, type, date and thumbnail. setValue then sets the check
 * mark and calls updateView for the cloud badge, transfer progress and action overlays. While the
 * view is attached to a window it is registered with the EventDispatcher for event 95, and each
 * such message reruns updateView against the last entry given to setValue. Child views are looked
 * up once in onFinishInflate, so setValue must not run before inflation finishes.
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
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.model.ShareItem;
import com.selnobex.seagatemedia.uicommon.model.TaskState;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
 * Implements Handler.Callback so its own handleMessage receives dispatcher messages, and
 * Selectable so callers can toggle the check mark through selectItem.
 */
public class GenericItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    /**
     * Child views found in onFinishInflate. itemName, itemSize, itemType and creationDate are
     * null-checked before use, so a layout may omit them. thumbnail, checkMark, cloudBadge and the
     * three overlay views are used without checks, so every layout that inflates this class must
     * contain them.
     */
    private NowPlayingIndicator nowPlaying;
    private ImageView checkMark;
    private ImageView thumbnail;
    private TextView itemName;
    private TextView itemSize;
    private TextView itemType;
    private ImageView cloudBadge;
    private TextView creationDate;
    private TransferOverlay transferOverlay;
    private TransferProgress transferProgress;
    private ActionOverlay actionOverlay;
    private View dropboxCurtain;
    /**
     * Entry last passed to setValue; updateView reads it on binds and on event-driven refreshes,
     * so it must be set before the first refresh runs.
     */
    private FileEntry mDataItem;
    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * view and calls handleMessage there. The same instance is passed to register and unregister.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Separators used when building the details strings, for example a count, SPACE and a resource
     * word, then COMMA before the next count.
     */
    private String COMMA = ", ";
    private String SPACE = " ";

    /**
     * All three constructors only delegate to RelativeLayout; child lookup waits for
     * onFinishInflate because the children do not exist yet.
     */
    public GenericItemLayout(Context context) {
        super(context);
    }


    public GenericItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public GenericItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, which leaves every child field
        // null.
        if (!isInEditMode()) {
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            itemName = (TextView) findViewById(R.id.itemName);
            creationDate = (TextView) findViewById(R.id.creationDate);
            itemType = (TextView) findViewById(R.id.itemType);
            itemSize = (TextView) findViewById(R.id.itemSize);
            checkMark = (ImageView) findViewById(R.id.checkmark);
            cloudBadge = (ImageView) findViewById(R.id.cloudBadge);
            transferOverlay = (TransferOverlay) findViewById(R.id.overlayLayout);
            transferProgress = (TransferProgress) findViewById(R.id.transferLayout);
            nowPlaying = (NowPlayingIndicator) findViewById(R.id.nowplaying);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // Hands the curtain view to the action overlay; this needs syncLayout to be present,
            // since actionOverlay is dereferenced without a null check.
            actionOverlay.setActionCurtain(dropboxCurtain);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // register for transfer events (95)
        EventDispatcher eventDispatcher = ServiceLocator
                .get(EventDispatcher.class);
        // Registered on attach and removed on detach, so refreshes only arrive while the view is
        // in a window; the id must match the case handled in handleMessage.
        eventDispatcher.register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregister events
        EventDispatcher eventDispatcher = ServiceLocator
                .get(EventDispatcher.class);
        // Must pass the same id and the same handler instance as the register call made on attach.
        eventDispatcher.unregister(95, uiHandler);
    }

    /**
     * Binds a new entry: stores it for later refreshes, resets the cloud badge, delegates to the
     * renderer for its type, then syncs the check mark and overlays. dataItem must be non-null,
     * because isChecked is called on it after the chain even when no branch matched.
     */
    public void setValue(FileEntry dataItem, ViewMode vm) {
        this.mDataItem = dataItem;
        // Reset first so a badge from a previously bound entry does not linger; updateView shows
        // it again only for DROPBOX or GOOGLE_DRIVE.
        cloudBadge.setVisibility(View.INVISIBLE);
        // check type of data item we're displaying.
        if (dataItem instanceof Folder) {
            setRemoteFolderValue(dataItem, vm);
        } else if (dataItem instanceof ShareItem) {
            setLocalFolderValue(dataItem, vm);
        } else if (dataItem instanceof HtmlItem) {
            setUnrecognizedValue(dataItem, vm);
        } else if (dataItem instanceof ListItem) {
            setValue((ListItem) dataItem);
        } else if (dataItem instanceof TrackItem) {
            setValue((TrackItem) dataItem);
        } else if (dataItem instanceof LinkItem) {
            setValue((LinkItem) dataItem);
        } else if (dataItem instanceof Album) {
            setValue((Album) dataItem);
        } else if (dataItem instanceof Bucket) {
            setValue((Bucket) dataItem);
        } else if (dataItem instanceof Category) {
            setValue((Category) dataItem);
        } else if (dataItem instanceof Track) {
            setValue((Track) dataItem);
        } else if (dataItem instanceof Document2) {
            setValue((Document2) dataItem, vm);
        } else if (dataItem instanceof Thumbnail) {
            setValue((Thumbnail) dataItem, vm);
        } else if (dataItem instanceof Photo) {
            setValue((Photo) dataItem);
        } else if (dataItem instanceof FolderEntry) {
            setValue((FolderEntry) dataItem);
        }

        // Runs after the renderer, so the entry's checked flag decides the final state whatever
        // the renderer set.
        checkMark.setVisibility(dataItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // Overlays are refreshed on every bind as well as on events, so they reflect this entry's
        // task holder right away.
        updateView();
    }

    /**
     * Renders a remote folder with its title, creation date and a cloud-folder icon, and hides the
     * size and type lines.
     */
    private void setRemoteFolderValue(final FileEntry dataItem, final ViewMode vm) {
        Folder folder = (Folder) dataItem;
        if (null != itemName) {
            itemName.setText(folder.getTitle());
        }
        int icon = ThumbnailResources.getCloudFolderIcon(folder.getName(), vm);
        // getCloudFolderIcon signals no icon for this name with -1; the generic remote-folder
        // category icon for the view mode is used instead.
        if (-1 == icon) {
            icon = ThumbnailResources.getCategoryIcon(vm, ContentListType.REMOTE_CONTENT_FOLDERS);
        }
        // The icon is set as the background, so any bitmap left from an earlier binding is cleared
        // first; otherwise that image would be drawn over the icon.
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(icon);

        if (null != creationDate) {
            creationDate.setText(folder.getCreationDate());
        }
        if (null != itemSize) {
            itemSize.setVisibility(View.INVISIBLE);
        }
        if (null != itemType) {
            itemType.setVisibility(View.INVISIBLE);
        }
        checkMark.setVisibility(dataItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Renders an HtmlItem: an icon based on its type, an optional remote thumbnail, and its date,
     * size and type text.
     */
    private void setUnrecognizedValue(final FileEntry dataItem, final ViewMode vm) {
        HtmlItem html = (HtmlItem) dataItem;
        if (null != itemName) {
            itemName.setText(html.getName());
        }
        // Icon is chosen from the item's type string for the DOCUMENTS_ALL list type and shown as
        // the background.
        final int icon = ThumbnailResources.getItemIcon(html.getType(), vm,
                ContentListType.DOCUMENTS_ALL);
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(icon);
        // Only items with a non-null thumbnail URL go to the cache, with the type icon passed as
        // the placeholder.
        if (null != html.getThumbnailUrl()) {
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(html.getThumbnailUrl(), thumbnail, icon);
        }
        if (null != creationDate) {
            creationDate.setText(html.getCreationDate());
        }
        if (null != itemSize) {
            // Size is hidden for local directories and in grid mode. For example, a local folder
            // in list mode shows no size, while a file in list mode shows getSize().
            if ((html.isLocalPath() && html.isDirectory()) ||
                    (vm != null && vm == ViewMode.GRID)
                    ) {
                itemSize.setVisibility(View.INVISIBLE);
            } else {
                itemSize.setVisibility(View.VISIBLE);
                itemSize.setText(html.getSize());
            }
        }
        if (null != itemType) {
            // Set back to VISIBLE because the folder renderers in this class hide this view, and a
            // reused view may still carry that state.
            itemType.setVisibility(View.VISIBLE);
            itemType.setText(html.getType());
        }
        checkMark.setVisibility(dataItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Renders a ShareItem. The label is a resource string for internal storage or SD card;
     * otherwise it is the item's name, formatted into the
     * kitkat_shortcut_sdcard_active_download_location string when the entry is locked.
     */
    private void setLocalFolderValue(final FileEntry dataItem, final ViewMode vm) {
        ShareItem shareItem = (ShareItem) dataItem;

        if (null != itemName) {
            if (shareItem.isInternalStorage()) {
                itemName.setText(R.string.download_location_internal_storage);
            } else if (shareItem.isSdCard()) {
                itemName.setText(R.string.download_location_sdcard);
            } else {
                if (dataItem.isLocked()) {
                    String itemValue = String.format(
                            getContext().getString(R.string.kitkat_shortcut_sdcard_active_download_location),
                            shareItem.getName());
                    itemName.setText(itemValue);
                } else {
                    itemName.setText(shareItem.getName());
                }
            }
        }

        thumbnail.setImageBitmap(null);

        // Locked entries get the shortcut variant of the local-folder icon, and the rest get the
        // plain one; both are chosen by view mode.
        if (dataItem.isLocked()) {
            thumbnail.setBackgroundResource(
                    ThumbnailResources.getCategoryIcon(vm,
                            ContentListType.LOCAL_CONTENT_FOLDERS_SHORTCUT));
        } else {
            thumbnail.setBackgroundResource(
                    ThumbnailResources.getCategoryIcon(vm,
                            ContentListType.LOCAL_CONTENT_FOLDERS));
        }
        if (null != creationDate) {
            creationDate.setText(shareItem.getCreationDate());
        }
        if (null != itemSize) {
            if ((shareItem.isLocalPath() && shareItem.isDirectory()) ||
                    (vm != null && vm == ViewMode.GRID)) {
                itemSize.setVisibility(View.INVISIBLE);
            } else {
                itemSize.setVisibility(View.VISIBLE);
                itemSize.setText(shareItem.getSize());
            }
        }
        if (null != itemType) {
            // GONE rather than INVISIBLE, so the type line takes no layout space for local
            // folders.
            itemType.setVisibility(View.GONE);
        }

        checkMark.setVisibility(dataItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Toggles only the visible check mark and never touches the entry's checked flag, so the next
     * setValue restores the state from isChecked. Any state other than INVISIBLE, GONE included,
     * switches to INVISIBLE.
     */
    @Override
    public void selectItem() {
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initialize the overlay UI items based on item value
     */
    private void updateView() {
        // Relies on mDataItem having been set by setValue. A provider other than DROPBOX,
        // GOOGLE_DRIVE and NONE matches no case and leaves the badge as it is.
        switch (mDataItem.getProvider()) {
            case DROPBOX:
                cloudBadge.setImageResource(R.drawable.thumb_ol_dropbox);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            case GOOGLE_DRIVE:
                cloudBadge.setImageResource(R.drawable.thumb_ol_drive);
                cloudBadge.setVisibility(View.VISIBLE);
                break;
            case NONE:
                cloudBadge.setVisibility(View.INVISIBLE);
                break;
        }

        // Without a task holder, both transfer views get null and the progress bar is collapsed,
        // while the transfer overlay's visibility is left unchanged. With a holder, progress is
        // shown without a cancel button and both views receive the holder.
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

        if (mDataItem.getTaskHolder() != null) {
            // mark an unfinished local file as partially downloaded
            if (!mDataItem.isDirectory() &&
                    mDataItem.isLocalPath() &&
                    (mDataItem.getTaskHolder().getState() != TransferControl.TransferState.FINISHED)) {
                // Reaching here means a local, non-directory file whose transfer state is not
                // FINISHED. The marker is applied only if isOtherDownloadInProgress also agrees
                // for this device id, and its isLocalPath argument is always true at this point.
                BusinessManager businessManager = ServiceLocator
                        .get(BusinessManager.class);
                if (MediaUtils2.isOtherDownloadInProgress(mDataItem.getTaskHolder(),
                        mDataItem.isLocalPath(), businessManager.appState.getDeviceId())) {
                    transferOverlay.updateForPartialFile();
                }
            }
        }

        // A running task state takes precedence: the sync-started look is shown even when there is
        // no task holder. Otherwise a missing holder hides the action overlay, and a present
        // holder is bound without changing the overlay's visibility.
        if (mDataItem.getTaskState() == TaskState.IN_PROGRESS) {
            actionOverlay.updateForSyncStarted();
        } else {
            if (mDataItem.getTaskHolder() == null) {
                actionOverlay.setValue(null);
                actionOverlay.setVisibility(View.GONE);
            } else {
                actionOverlay.setValue(mDataItem.getTaskHolder());
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 95, the id registered on attach, triggers a refresh, and that refresh
        // reruns only the overlay logic; text and thumbnail are not rebuilt.
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Handles two layouts. With an itemSize view, the count goes there and the name passes through
     * removeFileExtension. Without one, the count is folded into the name: "Summer" with 12 items
     * gives Summer, then " (12 ", the items_text string and ")".
     */
    private void setValue(ListItem item) {
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemSize) {
            itemSize.setText(item.getItemCount() + " " + getResources().getString(R.string.items_text));
            if (null != itemName) {
                itemName.setText(MediaUtils2.removeFileExtension(item.getName(), true));
            }
        } else {
            String itemValue = item.getName() + " (" + item.getItemCount() + " " +
                    getResources().getString(R.string.items_text) + ")";
            if (null != itemName) {
                itemName.setText(itemValue);
            }
        }

        String thumbUrl = item.getThumbnailUrl();

        // The placeholder is shown at once and also passed to the cache; loadImage is called even
        // when the URL is null or empty.
        final int placeholder = R.drawable.img_thumbnail_artwork_video_view_years;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbUrl, thumbnail, placeholder);
    }

    /**
     * Same two-layout rule as the ListItem renderer, but the name is shown unchanged, without
     * removeFileExtension, and a different placeholder is used.
     */
    private void setValue(TrackItem item) {
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemSize) {
            if (null != itemName) {
                itemName.setText(item.getName());
            }
            itemSize.setText(item.getItemCount() + " " + getResources().getString(R.string.items_text));
        } else {
            String itemValue = item.getName() + " (" + item.getItemCount() + " " +
                    getResources().getString(R.string.items_text) + ")";
            if (null != itemName) {
                itemName.setText(itemValue);
            }
        }

        String thumbUrl = item.getThumbnailUrl();

        final int placeholder = R.drawable.img_thumbnail_artwork_video_view_genres;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbUrl, thumbnail, placeholder);
    }

    /**
     * Name and count always go to separate views; with no itemSize view, the count is not shown at
     * all.
     */
    private void setValue(LinkItem item) {
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemSize) {
            itemSize.setText(item.getItemCount() + " " + getResources().getString(R.string.items_text));
        }
        if (null != itemName) {
            itemName.setText(item.getName());
        }
        String thumbnailUrl = item.getThumbnailUrl();
        final int placeholder = R.drawable.img_thumbnail_artwork_video_view_albums;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbnailUrl, thumbnail, placeholder);
    }

    /**
     * Uses getLabel rather than getName for the title; the count and placeholder handling match
     * the other collection renderers.
     */
    private void setValue(Album value) {
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(value.getLabel());
        }

        if (null != itemSize) {
            itemSize.setText(value.getItemCount() + " "
                    + getResources().getString(R.string.items_text));
        }

        String thumbnailUrl = value.getThumbnailUrl();
        final int placeholder = R.drawable.img_thumbnail_artwork_photo_view_playlists;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbnailUrl, thumbnail, placeholder);
    }

    /**
     * Same pattern as the Album renderer, but it uses getName and its own placeholder.
     */
    private void setValue(Bucket item) {
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(item.getName());
        }
        if (null != itemSize) {
            itemSize.setText(item.getItemCount() + " " + getResources().getString(R.string.items_text));
        }
        String thumbnailUrl = item.getThumbnailUrl();
        final int placeholder = R.drawable.img_thumbnail_artwork_photo_view_daytaken;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbnailUrl, thumbnail, placeholder);
    }

    /**
     * Same flow as the Bucket renderer apart from the placeholder resource.
     */
    private void setValue(Category item) {
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(item.getName());
        }
        if (null != itemSize) {
            itemSize.setText(item.getItemCount() + " " + getResources().getString(R.string.items_text));
        }

        String thumbnailUrl = item.getThumbnailUrl();
        final int placeholder = R.drawable.img_thumbnail_artwork_photo_view_albums;
        thumbnail.setImageResource(placeholder);

        ConnectorImageCache cache = ServiceLocator
                .get(ConnectorImageCache.class);
        cache.loadImage(thumbnailUrl, thumbnail, placeholder);
    }

    /**
     * The singular word is used only for exactly 1: a count of 1 gives the song string, while 0
     * and 2 give the songs string.
     */
    private void setValue(Track value) {
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(value.getLabel());
        }

        if (null != itemSize) {
            itemSize.setText(value.getSongCount() + " "
                    + ((value.getSongCount() != 1) ? getResources().getString(R.string.songs)
                    : getResources().getString(R.string.song)));
        }

        if (null != itemType) {
            itemType.setText(value.getSubtitle());
        }

        // thumbnail
        final String thumbUrl = value.getThumbnailUrl();
        // Unlike the collection renderers, the cache is used only for a non-empty URL; otherwise
        // the playlist artwork is set directly.
        if (!TextUtils.isEmpty(thumbUrl)) {
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(thumbUrl, thumbnail, R.drawable.img_thumbnail_artwork_list_music_view_playlists);
        } else {
            thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_list_music_view_playlists);
        }
    }

    /**
     * Renders a genre-style entry whose thumbnail is picked in order: the remote URL, then a genre
     * icon looked up by name, then the view-mode default.
     */
    private void setValue(Document2 value, final ViewMode vm) {
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(value.getName());
        }

        // find icon by associated genre
        int icon = ThumbnailResources.getGenreIcon(value.getName(), vm);
        final int defaultIcon = ThumbnailResources.getDefaultGenreIcon(vm);

        // thumbnail
        final String thumbUrl = value.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(thumbUrl, thumbnail, defaultIcon, true, true, true);
        } else {
            // A name-matched genre icon differs from the default, so it is loaded through the
            // cache by resource id, boxed as an Integer, with the default as fallback. When the
            // lookup returned the default id, that id is set directly without the cache.
            if (icon != defaultIcon) {
                // -- there is no logo, but generic icon found for genre
                ConnectorImageCache cache = ServiceLocator
                        .get(ConnectorImageCache.class);
                cache.loadImage(Integer.valueOf(icon), thumbnail, defaultIcon, true, true, true);
            } else {
                thumbnail.setImageResource(icon);
            }
        }

        // Built from both counts, with the singular word only at exactly 1. For example, 3 albums
        // and 1 song give 3, a space, the albums string, COMMA, 1, a space and the song string.
        String details = value.getAlbumCount() + " " +
                ((value.getAlbumCount() != 1) ? getResources().getString(R.string.albums)
                        : getResources().getString(R.string.album)) +
                this.COMMA +
                value.getSongCount() + " " +
                ((value.getSongCount() != 1) ? getResources().getString(R.string.songs)
                        : getResources().getString(R.string.song));
        if (null != itemSize) {
            itemSize.setText(details);
        }
    }

    /**
     * Renders an artist-style entry with album and song counts; the default artwork for LIST
     * differs from the one used for every other view mode.
     */
    private void setValue(Thumbnail value, final ViewMode vm) {
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(value.getName());
        }

        String details = value.getAlbumCount() + " " +
                ((value.getAlbumCount() != 1) ? getResources().getString(R.string.albums)
                        : getResources().getString(R.string.album)) +
                this.COMMA +
                value.getSongCount() + " " +
                ((value.getSongCount() != 1) ? getResources().getString(R.string.songs)
                        : getResources().getString(R.string.song));
        if (null != itemSize) {
            itemSize.setText(details);
        }

        final int defaultIcon = (vm == ViewMode.LIST)
                ? R.drawable.img_thumbnail_artwork_list_music_view_artists
                : R.drawable.img_thumbnail_artwork_music_view_artists;
        // Default artwork is shown first, so it stays when the URL is empty and also shows while a
        // URL loads.
        thumbnail.setImageResource(defaultIcon);

        // thumbnail
        final String thumbUrl = value.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(thumbUrl, thumbnail,
                    (vm == ViewMode.LIST) ? R.drawable.img_thumbnail_artwork_list_music_view_artists
                            : R.drawable.img_thumbnail_artwork_music_view_artists);
        }
    }

    /**
     * Fills in the subtitle and song count, binds the action overlay, then sets the thumbnail.
     */
    private void setValue(Photo value) {
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemName) {
            itemName.setText(value.getName());
        }
        int cnt = value.getSongCount();
        String details = null;

        // With both creationDate and itemSize views, the subtitle goes in the date view, and the
        // size view shows the count only when it is positive. For example, 5 gives 5, a space and
        // the songs string, while 0 hides the view.
        if (null != creationDate && null != itemSize) {
            creationDate.setText(value.getSubtitle());
            if (cnt > 0) {
                itemSize.setVisibility(View.VISIBLE);
                details = cnt
                        + ((cnt != 1) ? (SPACE + getResources().getString(R.string.songs))
                        : (SPACE + getResources().getString(R.string.song)));
                itemSize.setText(details);
            } else {
                itemSize.setVisibility(View.INVISIBLE);
            }
        } else if (null != itemSize) {
            // With only itemSize, subtitle and count share one line. The COMMA suffix is built
            // first and appended only when the count is positive, so 0 shows the subtitle alone,
            // and 1 shows the subtitle, COMMA, 1, a space and the song string.
            details = COMMA + value.getSongCount();
            if (value.getSongCount() != 1) {
                details = details + (SPACE + getResources().getString(R.string.songs));
            } else {
                details = details + (SPACE + getResources().getString(R.string.song));
            }
            details = value.getSubtitle()
                    + ((cnt > 0) ? details : "");
            itemSize.setText(details);
        }

        // show the action overlay for the item's task, if any
        if (null != actionOverlay) {
            // Uses the same null-holder rule as updateView, which setValue calls afterwards and
            // which applies its own task-state rules again.
            if (value.getTaskHolder() == null) {
                actionOverlay.setValue(null);
                actionOverlay.setVisibility(View.GONE);
            } else {
                actionOverlay.setValue(value.getTaskHolder());
            }
        }

        // thumbnail
        final String thumbUrl = value.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(thumbUrl, thumbnail, R.drawable.img_thumbnail_artwork_list_music_view_albums);
        } else {
            thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_list_music_view_albums);
        }
    }

    /**
     * Whether an itemSize view exists decides the style. With it, the text is list-style and the
     * LIST documents icon is used; without it, the text is grid-style and the GRID documents icon
     * is used. In both cases the icon is set as the background after any bitmap is cleared.
     */
    private void setValue(FolderEntry dataType) {
        checkMark.setVisibility(dataType.isChecked() ? View.VISIBLE : View.INVISIBLE);

        if (null != itemSize) {
            itemSize.setText(dataType.getItemCount() + " " + getResources()
                    .getString(R.string.items_text));
            if (null != itemName) {
                itemName.setText(dataType.getDisplayName());
            }

            thumbnail.setImageBitmap(null);
            thumbnail.setBackgroundResource(ThumbnailResources.getCategoryIcon(ViewMode.LIST,
                    ContentListType.DOCUMENTS_ALL));
        } else {
            // A display name containing a dot is shown through removeFileExtension with no count.
            // Otherwise the count is appended in parentheses, and an empty name becomes #Unknown;
            // for example, an empty name with 4 items gives #Unknown, then " (4 ", the items_text
            // string and ")".
            if (!TextUtils.isEmpty(dataType.getDisplayName()) &&
                    dataType.getDisplayName().contains(".")) {
                if (null != itemName) {
                    itemName.setText(MediaUtils2.removeFileExtension(dataType.getDisplayName(), true));
                }
            } else {
                String displayName = !TextUtils.isEmpty(dataType.getDisplayName())
                        ? dataType.getDisplayName() : "#Unknown";
                String itemValue = displayName + " (" + dataType.getItemCount() + " " +
                        getResources().getString(R.string.items_text) + ")";
                if (null != itemName) {
                    itemName.setText(itemValue);
                }
            }
            thumbnail.setImageBitmap(null);
            thumbnail.setBackgroundResource(ThumbnailResources.getCategoryIcon(ViewMode.GRID,
                    ContentListType.DOCUMENTS_ALL));
        }
    }
}
