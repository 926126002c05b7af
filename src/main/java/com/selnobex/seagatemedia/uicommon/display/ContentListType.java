/*
 * Names every kind of content list the UI can show, grouped by media root, plus the search list
 * types, and converts between them. toSearchType maps a browse list to the search list that covers
 * it. getTitleResId maps that search list to a string resource for its title, so the two chain:
 * VIDEO_ALBUMS gives SEARCH_VIDEO_ALBUMS_META, which gives R.string.video_albums.
 */
package com.selnobex.seagatemedia.uicommon.display;

import com.selnobex.goflexsatellite.R;

import java.io.Serializable;

/**
 * The content list type definition.
 */
public enum ContentListType implements Serializable {
    // Video Root
    VIDEOS_ALL,
    VIDEO_ALBUMS,
    VIDEO_ALBUM_VIDEOS,
    VIDEO_GENRES,
    VIDEO_GENRE_VIDEOS,
    VIDEO_HOME_VIDEOS,
    VIDEO_YEARS,
    VIDEO_YEAR_VIDEOS,

    // Photo Root
    PHOTOS_ALL,
    PHOTOS_ALBUMS,
    PHOTO_ALBUM_PHOTOS,
    PHOTO_PLAYLISTS,
    PHOTO_PLAYLISTS_PHOTOS,
    PHOTO_DATE_TAKEN,
    PHOTO_DATE_TAKEN_PHOTOS,

    // Music Root
    MUSIC_PLAYLISTS,
    MUSIC_PLAYLIST_SONGS,
    SONGS_ALL,
    MUSIC_ALBUMS,
    MUSIC_ALBUM_SONGS,
    MUSIC_ARTISTS,
    MUSIC_ARTIST_SONGS,
    MUSIC_GENRES,
    MUSIC_GENRE_SONGS,

    // Document Root
    DOCUMENTS_ALL,
    DOCUMENT_ALBUMS,
    DOCUMENT_ALBUM_DOCUMENTS,

    // Recently Root & RemoteContent Root
    RECENTLY,
    REMOTE_PARTITIONS,
    REMOTE_CONTENT,
    REMOTE_CONTENT_FOLDERS,

    // Local Content Root
    LOCAL_CONTENT,
    LOCAL_CONTENT_FOLDERS,
    LOCAL_CONTENT_FOLDERS_SHORTCUT,

    // Search Meta Data
    SEARCH_VIDEO_ALL_META,
    SEARCH_VIDEO_ALBUMS_META,
    SEARCH_VIDEO_YEARS_META,
    SEARCH_VIDEO_GENRES_META,
    SEARCH_PHOTO_ALL_META,
    SEARCH_PHOTO_ALBUMS_META,
    SEARCH_PHOTO_SLIDESHOW_META,
    SEARCH_PHOTO_DATE_TAKEN_META,
    SEARCH_MUSIC_ALL_META,
    SEARCH_MUSIC_ALBUMS_META,
    SEARCH_MUSIC_PLAYLIST_META,
    SEARCH_MUSIC_ARTISTS_META,
    SEARCH_MUSIC_GENRES_META,
    SEARCH_DOC_ALL_META,
    SEARCH_DOC_ALBUMS_META,
    SEARCH_FILE_SYSTEM_META,
    SEARCH_GLOBAL_META,
    SEARCH_MOMENTS_META,

    // Search Show All
    SEARCH_VIDEO_SHOW_ALL,
    SEARCH_PHOTO_SHOW_ALL,
    SEARCH_SONGS_SHOW_ALL,
    SEARCH_DOC_SHOW_ALL,
    SEARCH_FILES_SHOW_ALL,
    SEARCH_FOLDERS_SHOW_ALL,
    SEARCH_MOMENTS_VIDEOS_SHOW_ALL,
    SEARCH_MOMENTS_PHOTOS_SHOW_ALL,

    // Moment Content
    MEDIA_MOMENTS,
    MEDIA_MOMENT_DETAILS;

    /* Convert general content type to search content type; falls back to global search. */
    public static ContentListType toSearchType(ContentListType contentType) {
        // Stays null for null input and for any type without its own search list, so the single
        // fallback below handles both cases.
        ContentListType result = null;
        // Switching on a null enum throws NullPointerException, so this guard is what lets a null
        // argument reach the global fallback.
        if (null != contentType) {
            switch (contentType) {
                case VIDEOS_ALL:
                    result = SEARCH_VIDEO_ALL_META;
                    break;
                case VIDEO_ALBUMS:
                    result = SEARCH_VIDEO_ALBUMS_META;
                    break;
                case VIDEO_YEARS:
                    result = SEARCH_VIDEO_YEARS_META;
                    break;
                case VIDEO_GENRES:
                    result = SEARCH_VIDEO_GENRES_META;
                    break;

                case PHOTOS_ALL:
                    result = SEARCH_PHOTO_ALL_META;
                    break;
                case PHOTOS_ALBUMS:
                    result = SEARCH_PHOTO_ALBUMS_META;
                    break;
                case PHOTO_PLAYLISTS:
                    // Photo playlists are searched as slideshows, so the target name differs from
                    // the source here.
                    result = SEARCH_PHOTO_SLIDESHOW_META;
                    break;
                case PHOTO_DATE_TAKEN:
                    result = SEARCH_PHOTO_DATE_TAKEN_META;
                    break;

                case SONGS_ALL:
                    result = SEARCH_MUSIC_ALL_META;
                    break;
                case MUSIC_PLAYLISTS:
                    result = SEARCH_MUSIC_PLAYLIST_META;
                    break;
                case MUSIC_ALBUMS:
                    result = SEARCH_MUSIC_ALBUMS_META;
                    break;
                case MUSIC_ARTISTS:
                    result = SEARCH_MUSIC_ARTISTS_META;
                    break;
                case MUSIC_GENRES:
                    result = SEARCH_MUSIC_GENRES_META;
                    break;

                case DOCUMENTS_ALL:
                    result = SEARCH_DOC_ALL_META;
                    break;
                case DOCUMENT_ALBUMS:
                    result = SEARCH_DOC_ALBUMS_META;
                    break;

                // Only REMOTE_CONTENT maps to file-system search; REMOTE_CONTENT_FOLDERS,
                // REMOTE_PARTITIONS and the local content types fall to the default.
                case REMOTE_CONTENT:
                    result = SEARCH_FILE_SYSTEM_META;
                    break;

                // Moment
                case MEDIA_MOMENTS:
                // Both moment lists fall through to the same moment search type.
                case MEDIA_MOMENT_DETAILS:
                    result = SEARCH_MOMENTS_META;
                    break;

                // Reached by drill-down lists such as VIDEO_ALBUM_VIDEOS, by RECENTLY and by the
                // search types themselves, so toSearchType(SEARCH_VIDEO_ALL_META) returns
                // SEARCH_GLOBAL_META rather than its argument.
                default:
                    result = null;
                    break;
            }
        }
        // The method therefore never returns null; global search is the result for everything
        // unmapped.
        if (null == result) {
            result = SEARCH_GLOBAL_META;
        }
        return result;
    }

    /**
     * Get title resource id by content type.
     *
     * @param contentType The content list type
     * @return title resource id, or -1 if there is none
     */
    public static int getTitleResId(ContentListType contentType) {
        // Same null guard as in toSearchType; a null argument yields -1.
        if (null != contentType) {
            switch (contentType) {
                // Only search types carry titles; any browse type, for example VIDEOS_ALL, takes
                // the default and returns -1.
                case SEARCH_VIDEO_ALL_META:
                    return R.string.menu_videos;
                case SEARCH_PHOTO_ALL_META:
                    return R.string.menu_photos;
                case SEARCH_MUSIC_ALL_META:
                    return R.string.menu_music;
                case SEARCH_DOC_ALL_META:
                    return R.string.menu_documents;

                case SEARCH_FILE_SYSTEM_META:
                    return R.string.advance_search_in_folder;
                case SEARCH_VIDEO_ALBUMS_META:
                    return R.string.video_albums;
                case SEARCH_VIDEO_YEARS_META:
                    return R.string.video_years;
                case SEARCH_VIDEO_GENRES_META:
                    return R.string.video_genres;
                case SEARCH_PHOTO_ALBUMS_META:
                    return R.string.photo_albums;
                case SEARCH_PHOTO_SLIDESHOW_META:
                    return R.string.photo_slideshown;
                case SEARCH_PHOTO_DATE_TAKEN_META:
                    return R.string.photo_date_taken;
                case SEARCH_MUSIC_ALBUMS_META:
                    return R.string.music_albums;
                case SEARCH_MUSIC_PLAYLIST_META:
                    return R.string.music_playlists;
                case SEARCH_MUSIC_ARTISTS_META:
                    return R.string.music_artists;
                case SEARCH_MUSIC_GENRES_META:
                    return R.string.music_genres;
                case SEARCH_DOC_ALBUMS_META:
                    return R.string.document_albums;
                case SEARCH_MOMENTS_META:
                   return R.string.menufrag_moments;
                // Also reached by SEARCH_GLOBAL_META and every show-all type, so chaining
                // toSearchType(RECENTLY) into this method ends here with -1.
                default:
                    return -1;
            }
        }
        return -1;
    }
}
