/*
 * Maps each kind of item view to a layout int from R.layout for a given ViewMode. Every method
 * switches on LIST and GRID. Each returns -1 when that mode has no layout for the kind, and also
 * for any other mode value, because execution then falls out of the switch. Callers must therefore
 * check for -1 before inflating. A null ViewMode throws NullPointerException at the switch.
 */
package com.selnobex.seagatemedia.uicommon.item;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class LayoutResolver {

    /**
     * For example, LIST gives R.layout.generic_listitem_layout, GRID gives
     * R.layout.generic_griditem_layout, and any other mode reaches the trailing -1; the methods
     * down to musicGenreItemLayout follow this same pattern.
     */
    public static int genericItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.generic_listitem_layout;
            case GRID:
                return R.layout.generic_griditem_layout;
        }
        return -1;
    }

    public static int videoItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.video_listitem_layout;
            case GRID:
                return R.layout.video_griditem_layout;
        }
        return -1;
    }

    public static int videoAlbumItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.video_album_listitem_layout;
            case GRID:
                return R.layout.video_album_griditem_layout;
        }
        return -1;
    }

    public static int videoYearItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.video_year_listitem_layout;
            case GRID:
                return R.layout.video_year_griditem_layout;
        }
        return -1;
    }

    public static int videoGenreItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.video_genre_listitem_layout;
            case GRID:
                return R.layout.video_genre_griditem_layout;
        }
        return -1;
    }

    public static int photoItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.photo_listitem_layout;
            case GRID:
                return R.layout.photo_griditem_layout;
        }
        return -1;
    }

    public static int songItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.song_listitem_layout;
            case GRID:
                return R.layout.song_griditem_layout;
        }
        return -1;
    }

    public static int documentItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.document_listitem_layout;
            case GRID:
                return R.layout.document_griditem_layout;
        }
        return -1;
    }

    public static int documentAlbumItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.document_album_listitem_layout;
            case GRID:
                return R.layout.document_album_griditem_layout;
        }
        return -1;
    }

    public static int musicAlbumItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_album_listitem_layout;
            case GRID:
                return R.layout.music_album_griditem_layout;
        }
        return -1;
    }

    public static int musicArtistItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_artist_listitem_layout;
            case GRID:
                return R.layout.music_artist_griditem_layout;
        }
        return -1;
    }

    public static int playlistItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.playlist_listitem_layout;
            case GRID:
                return R.layout.playlist_griditem_layout;
        }
        return -1;
    }

    public static int musicGenreItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_genre_listitem_layout;
            case GRID:
                return R.layout.music_genre_griditem_layout;
        }
        return -1;
    }

    /**
     * Both modes return the same child row layout, so child rows look alike in list and grid.
     */
    public static int childRowLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.child_row_layout;
            case GRID:
                return R.layout.child_row_layout;
        }
        return -1;
    }

    /**
     * The group layout, like the child row, does not depend on the mode.
     */
    public static int groupLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.group_layout;
            case GRID:
                return R.layout.group_layout;
        }
        return -1;
    }

    /**
     * List-only: GRID returns -1, the same as an unknown mode.
     */
    public static int nowPlayingSongLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.song_nowplayling_listitem_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    /**
     * List-only, like the now-playing layout.
     */
    public static int musicAlbumSongLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_album_song_listitem_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    public static int musicArtistSongLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_artist_song_listitem_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    /**
     * Grid-only: LIST returns -1.
     */
    public static int photosPlaylistLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return -1;
            case GRID:
                return R.layout.photos_playlist_griditem_layout;
        }
        return -1;
    }

    public static int photosDateTakenLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return -1;
            case GRID:
                return R.layout.photos_date_taken_griditem_layout;
        }
        return -1;
    }

    /**
     * Grid-only, so a list view of photo albums gets -1.
     */
    public static int photoAlbumLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return -1;
            case GRID:
                return R.layout.photo_album_griditem_layout;
        }
        return -1;
    }

    /**
     * List-only: partitions have no grid layout.
     */
    public static int partitionItemLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.partition_item_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    /**
     * List-only: GRID yields -1.
     */
    public static int playlistSongLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.playlist_songs_listitem_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    public static int musicGenreSongLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return R.layout.music_genre_song_listitem_layout;
            case GRID:
                return -1;
        }
        return -1;
    }

    /**
     * Grid-only, as is momentsVideoGridLayout below.
     */
    public static int momentsPhotoGridLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return -1;
            case GRID:
                return R.layout.moments_photo_grid;
        }
        return -1;
    }

    public static int momentsVideoGridLayout(ViewMode viewMode) {
        switch (viewMode) {
            case LIST:
                return -1;
            case GRID:
                return R.layout.moments_video_grid;
        }
        return -1;
    }

    /**
     * Takes no ViewMode, so headers use one layout in both modes and never return -1.
     */
    public static int headerLayout() {
        return R.layout.item_header;
    }

    /**
     * Also independent of the mode, like the header layout.
     */
    public static int momentsFooterLayout() {
        return R.layout.item_moments_footer;
    }

}
