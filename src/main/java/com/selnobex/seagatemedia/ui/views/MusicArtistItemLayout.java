/*
 * Binds a Thumbnail to an artist row: setValue sets the check mark and name, builds a line with
 * album and song counts, sets the mode-dependent default artwork and, when the item has a
 * thumbnail URL, asks ConnectorImageCache to load it into the thumbnail view. selectItem toggles
 * the check mark on the view only. Child views are found once after inflation and not at all in
 * edit mode.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Selectable artist item layout component which holds the layout used to
 * display an artist.
 */
public class MusicArtistItemLayout extends RelativeLayout implements Selectable {

    private TextView albumSongs;

    private TextView artistName;

    private ImageView checkMark;

    private ImageView thumbnail;

    public MusicArtistItemLayout(Context context) {
        super(context);
    }

    public MusicArtistItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicArtistItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In layout preview the lookups are skipped, and every child field stays null.
        if (!isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            artistName = (TextView) findViewById(R.id.artistName);
            albumSongs = (TextView) findViewById(R.id.albumsSongs);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
        }
    }

    /**
     * Sets the audio artist item layout values.
     * 
     * @param artistItem artist item to set.
     * @param previousArtistItem previous audio artist item (unused)
     */
    public void setValue(Thumbnail artistItem, Thumbnail previousArtistItem, ViewMode displayType) {
        checkMark.setVisibility(artistItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        artistName.setText(artistItem.getTitle());
        // The singular string is used only for a count of exactly 1, so 0 and 3 both pick
        // R.string.albums while 1 picks R.string.album. Songs follow the same rule below.
        String albumCount = artistItem.getAlbumCount()
                + " "
                + (artistItem.getAlbumCount() != 1 ? getResources().getString(R.string.albums)
                        : getResources().getString(R.string.album));
        String songCount = artistItem.getSongCount()
                + " "
                + (artistItem.getSongCount() != 1 ? getResources().getString(R.string.songs)
                        : getResources().getString(R.string.song));
        // For counts 3 and 1 this gives "3 " plus the albums text, a comma and space, then "1 "
        // plus the song text.
        String albumSong = albumCount + ", " + songCount;
        albumSongs.setText(albumSong);
        // LIST mode uses the list artwork and every other mode the other one; the same choice is
        // applied to the view below.
        int defaultIcon = displayType == ViewMode.LIST ? R.drawable.img_thumbnail_artwork_list_music_view_artists
                : R.drawable.img_thumbnail_artwork_music_view_artists;
        thumbnail
                .setImageResource(displayType == ViewMode.LIST ? R.drawable.img_thumbnail_artwork_list_music_view_artists
                        : R.drawable.img_thumbnail_artwork_music_view_artists);
        // Only a non-empty URL starts a cache load, so with no URL the default artwork set above
        // stays.
        if (!TextUtils.isEmpty(artistItem.getThumbnailUrl())) {
            ServiceLocator.get(ConnectorImageCache.class).loadImage(
                    artistItem.getThumbnailUrl(), thumbnail, defaultIcon);
        }
    }

    /**
     * Toggles only the visible mark, with GONE treated like VISIBLE and turned INVISIBLE. The
     * item's checked flag is untouched, so the next setValue restores the mark from it.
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
}
