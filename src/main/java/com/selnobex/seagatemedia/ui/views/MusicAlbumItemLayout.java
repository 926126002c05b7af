/*
 * A list row for one music album that setValue fills from a Photo model with a check mark, name,
 * artist, song count, thumbnail and action overlay. While attached to a window, the row registers
 * its handler with the shared EventDispatcher for event 95. Each such message re-applies the
 * overlay state from the current item. Child views are found in onFinishInflate, so setValue must
 * run only on an inflated view.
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
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;

/**
 * A view for displaying album item in music>albums page.
 * 
 */

public class MusicAlbumItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ImageView checkMark;
    private TextView albumName;
    private TextView artistName;
    private TextView albumSongs;
    private Photo aMusicAlbumItem;
    private ImageView thumbnail;
    private View dropboxCurtain;
    private ActionOverlay actionOverlay;

    /**
     * Built with the constructing thread's looper, so messages are handled on that thread. The
     * same instance is the key for both registration and unregistration.
     */
    private Handler uiHandler = new Handler(this);

    private String COMMA = ", ";
    private String SPACE = " ";

    public MusicAlbumItemLayout(Context context) {
        super(context);
    }

    public MusicAlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicAlbumItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        checkMark = (ImageView)findViewById(R.id.checkmark);
        thumbnail = (ImageView)findViewById(R.id.thumbnail);
        albumName = (TextView)findViewById(R.id.albumName);
        artistName = (TextView)findViewById(R.id.artistName);
        albumSongs = (TextView)findViewById(R.id.albumsSongs);
        dropboxCurtain = findViewById(R.id.dropboxCurtain);
        actionOverlay = (ActionOverlay)findViewById(R.id.syncLayout);
        // The overlay is handed the curtain view; both ids must exist in the inflated layout.
        actionOverlay.setActionCurtain(dropboxCurtain);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach, so a detached row gets no event 95 updates.
        ServiceLocator.get(EventDispatcher.class).register(95,
                uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(
                95, uiHandler);
    }

    public void setValue(Photo aMusicAlbumItem, Photo aPrevMusicAlbumItem, ViewMode displayType) {
        // The item is kept so later event messages can refresh the overlay. The album name falls
        // back to the item's name when it is null or empty.
        this.aMusicAlbumItem = aMusicAlbumItem;

        // set check-mark
        if (this.aMusicAlbumItem.isChecked()) {
            this.checkMark.setVisibility(View.VISIBLE);
        } else {
            this.checkMark.setVisibility(View.INVISIBLE);
        }

        // set album name
        this.albumName.setText(!TextUtils.isEmpty(aMusicAlbumItem.getAlbumName()) ? aMusicAlbumItem
                .getAlbumName() : aMusicAlbumItem.getName());

        // set artist name
        int songsCount = aMusicAlbumItem.getSongCount();
        // Handles two layouts. With a separate artist view, the song count gets its own view and
        // is hidden at zero; with only the songs view, the artist and count are joined. A count of
        // 1 uses the singular string, any other count the plural.
        if ((artistName != null) && (albumSongs != null)) {
            artistName.setText(aMusicAlbumItem.getArtistName());
            if (songsCount > 0) {
                albumSongs.setVisibility(VISIBLE);
                albumSongs.setText((songsCount)
                        + ((songsCount != 1) ? (SPACE + getResources().getString(R.string.songs))
                                : (SPACE + getResources().getString(R.string.song))));
            } else {
                albumSongs.setVisibility(INVISIBLE);
            }
        } else if (albumSongs != null) {
            // A count of 0 or less shows only the artist name; otherwise a comma, the count and
            // the song string follow.
            albumSongs.setText(aMusicAlbumItem.getArtistName()
                    + ((songsCount <= 0) ? ""
                            : (COMMA
                                    + aMusicAlbumItem.getSongCount()
                                    + ((aMusicAlbumItem.getSongCount() != 1) ? (SPACE + getResources().getString(R.string.songs))
                                            : (SPACE + getResources().getString(R.string.song))))));
        }

        // Visibility changes only in the null case; a non-null value is passed to the overlay
        // unchanged.
        if (this.aMusicAlbumItem.getOverlayValue() == null) {
            this.actionOverlay.setValue(null);
            this.actionOverlay.setVisibility(View.GONE);
        } else
            this.actionOverlay.setValue(this.aMusicAlbumItem.getOverlayValue());

        // set thumbnail image
        if (!TextUtils.isEmpty(aMusicAlbumItem.getThumbnailUrl())) {
            // With a non-empty URL, the cache loads it into the thumbnail and is given the same
            // drawable resource. A null or empty URL sets that drawable directly.
            ConnectorImageCache cache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cache.loadImage(aMusicAlbumItem.getThumbnailUrl(), thumbnail,
                    R.drawable.img_thumbnail_artwork_list_music_view_albums);
        } else {
            thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_list_music_view_albums);
        }
        updateView();
    }

    @Override
    public void selectItem() {
        // Toggles only the check mark's visibility, not the item's checked state, so the next
        // setValue restores what isChecked reports.
        if (checkMark.getVisibility() == INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs at the end of setValue and on every event 95 message, so setValue must have run at
     * least once before a message arrives.
     */
    private void updateView() {
        if (this.aMusicAlbumItem.getOverlayValue() == null) {
            this.actionOverlay.setValue(null);
            this.actionOverlay.setVisibility(View.GONE);
        } else {
            this.actionOverlay.setValue(this.aMusicAlbumItem.getOverlayValue());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 95) {
            updateView();
        }
        // Returning false means the Handler's own handleMessage also runs.
        return false;
    }
}
