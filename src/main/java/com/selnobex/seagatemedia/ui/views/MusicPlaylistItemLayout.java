/*
 * Renders one playlist row: name, song count, total length, check mark, thumbnail, and an action
 * overlay for the playlist's transfer. Views are found once in onFinishInflate, and setValue must
 * run after that. setValue fills every field and then calls updateView. updateView runs again on
 * each event 95, received through uiHandler while the view is attached to a window, and refreshes
 * only the overlay.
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
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.util.ServiceLocator;

/*
 * Playlist Item layout
 */

public class MusicPlaylistItemLayout extends RelativeLayout implements
        Handler.Callback, Selectable {
    private TextView playlistName;
    private TextView albumSongs;
    private TextView playlistLength;
    private ImageView checkMark;
    private ImageView thumbnail;
    private ActionOverlay actionOverlay;
    private View dropboxCurtain;

    private Track aPlaylistItem;

    /**
     * Bound to the constructing thread's looper, with this view as the callback that receives
     * event 95.
     */
    private Handler uiHandler = new Handler(this);

    public MusicPlaylistItemLayout(Context context) {
        super(context);
    }

    public MusicPlaylistItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlaylistItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!this.isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            playlistName = (TextView) findViewById(R.id.playlistName);
            albumSongs = (TextView) findViewById(R.id.albumsSongs);
            playlistLength = (TextView) findViewById(R.id.playlistLength);

            thumbnail = (ImageView) findViewById(R.id.thumbnail);

            dropboxCurtain = findViewById(R.id.dropboxCurtain);

            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // The overlay receives the curtain view found just above, so the curtain lookup must
            // come first.
            actionOverlay.setActionCurtain(dropboxCurtain);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventDispatcher evt = ServiceLocator.get(EventDispatcher.class);
        // Matched by the unregister in onDetachedFromWindow, so a detached row receives no further
        // events.
        evt.register(95, this.uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventDispatcher evt = ServiceLocator.get(EventDispatcher.class);
        evt.unregister(95, this.uiHandler);
    }

    public void setValue(Track aPlaylistItem) {
        this.aPlaylistItem = aPlaylistItem;

        if (this.aPlaylistItem.isChecked()) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }

        playlistName.setText(this.aPlaylistItem.getLabel());

        // Chooses singular only for exactly one song: 1 gives "1 " plus the song string, while 0
        // or 7 use the songs string.
        albumSongs.setText(this.aPlaylistItem.getSongCount() +
                (this.aPlaylistItem.getSongCount() != 1 ? " "
                        + getResources().getString(R.string.songs)
                        : " " + getResources().getString(R.string.song)));

        playlistLength.setText(this.aPlaylistItem.getDurationText());

        // With a URL the cache loads it, using the playlist artwork as fallback; without one, the
        // artwork is set directly.
        if (!TextUtils.isEmpty(this.aPlaylistItem.getThumbnailUrl())) {
            ConnectorImageCache cCache = ServiceLocator
                    .get(ConnectorImageCache.class);
            cCache.loadImage(this.aPlaylistItem.getThumbnailUrl(),
                    thumbnail, R.drawable.img_thumbnail_artwork_list_music_view_playlists);
        } else {
            thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_list_music_view_playlists);
        }
        updateView();
    }

    @Override
    public void selectItem() {
        // Changes only the visible mark; the next setValue resets it from isChecked.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the current transfer in the overlay, or clears the overlay and hides it when there is
     * none.
     */
    private void updateView() {
        if (aPlaylistItem.getTransfer() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(aPlaylistItem.getTransfer());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        // Returning false also lets the Handler's own handleMessage run.
        return false;
    }
}
