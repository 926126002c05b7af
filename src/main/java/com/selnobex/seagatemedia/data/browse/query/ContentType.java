/*
 * Gives each content type a fixed integer code and maps types to R.string ids for titles and
 * search hints. Codes have two levels: one-digit group codes (2 video, 3 photo, and so on) and
 * three-digit member codes whose hundreds digit is the group. For example, VIDEO_YEAR is 204 under
 * VIDEO_TYPES_META 2, while FOLDER_* codes 902 to 905 have no matching group constant. A static
 * initializer fills two code-keyed tables from every constant once, at class load, calling
 * getTitleRes for each.
 */
package com.selnobex.seagatemedia.data.browse.query;

import com.selnobex.goflexsatellite.R;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ContentType implements Serializable {
    ALL_TYPES_META(1),
    VIDEO_TYPES_META(2),
    VIDEO_ITEM(201),
    VIDEO_ALBUM(202),
    VIDEO_GENRE(203),
    VIDEO_YEAR(204),
    PHOTO_TYPES_META(3),
    PHOTO_ITEM(301),
    PHOTO_ALBUM(302),
    PHOTO_PLAYLIST(303),
    PHOTO_DATE_TAKEN(304),
    MUSIC_TYPES_META(4),
    MUSIC_ITEM(401),
    MUSIC_ALBUM(402),
    MUSIC_ARTIST(403),
    MUSIC_GENRE(404),
    MUSIC_PLAYLIST(405),
    DOCUMENT_TYPES_META(5),
    DOCUMENT_ITEM(501),
    DOCUMENT_ALBUM(502),
    FILE_SYSTEM_TYPES_META(6),
    FILE(601),
    FOLDER(602),
    MOMENTS_TYPES_META(7),
    MOMENTS_VIDEOS(701),
    MOMENTS_PHOTOS(702),
    FOLDER_VIDEO(902),
    FOLDER_PHOTO(903),
    FOLDER_MUSIC(904),
    FOLDER_DOCUMENT(905);

    /**
     * Set only by the constructor; every constant's code is distinct, so BY_CODE ends up with one
     * entry per constant.
     */
    private int code;

    private static final Map<Integer, ContentType> BY_CODE = new HashMap<>();
    /**
     * Code to title id; every *_TYPES_META and FOLDER_* constant is stored here with -1, since
     * getTitleRes has no case for them.
     */
    private static final Map<Integer, Integer> TITLE_RES_BY_CODE = new HashMap<>();

    static {
        // Runs after all constants exist, so getTitleRes can already switch over them here.
        for (ContentType e : EnumSet.allOf(ContentType.class)){
            BY_CODE.put(e.getCode(), e);
            TITLE_RES_BY_CODE.put(e.getCode(), getTitleRes(e));
        }
    }

    ContentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the title id for item, album, genre, year, playlist, date-taken, file, folder and
     * moments types. Any type outside the switch (the seven *_TYPES_META and four FOLDER_*
     * constants) gets -1, so callers must check for -1 before resolving it. A null type throws
     * NullPointerException, as any switch on a null enum does.
     */
    public static int getTitleRes(ContentType type) {
        switch (type){
            case VIDEO_ITEM :
                return R.string.menufrag_videos;
            case VIDEO_ALBUM :
                return R.string.video_albums;
            case VIDEO_GENRE :
                return R.string.video_genres;
            case VIDEO_YEAR :
                return R.string.video_years;
            case PHOTO_ITEM :
                return R.string.menufrag_photos;
            case PHOTO_ALBUM :
                return R.string.photo_albums;
            case PHOTO_PLAYLIST:
                return R.string.tab_slideshows;
            case PHOTO_DATE_TAKEN:
                return R.string.photo_date_taken;
            case MUSIC_ITEM:
                return R.string.tab_songs;
            case MUSIC_ALBUM:
                return R.string.music_albums;
            case MUSIC_ARTIST:
                return R.string.music_artists;
            case MUSIC_GENRE:
                return R.string.music_genres;
            case MUSIC_PLAYLIST:
                return R.string.music_playlists;
            case DOCUMENT_ITEM:
                return R.string.menufrag_documents;
            case DOCUMENT_ALBUM:
                return R.string.document_albums;
            case FILE:
                return R.string.manual_ip_unknown_device_name;
            case FOLDER:
                return R.string.menufrag_remote_folders;
            case MOMENTS_PHOTOS:
                return R.string.moments_photos;
            case MOMENTS_VIDEOS:
                return R.string.moments_videos;
        }
        return -1;
    }

    /**
     * Picks the search hint. Grouping types and the *_TYPES_META groups have their own hints;
     * every other type, for example VIDEO_ITEM, FILE, MOMENTS_PHOTOS or FOLDER_PHOTO, falls
     * through to the same hint as ALL_TYPES_META. Unlike getTitleRes it never returns -1, but null
     * still throws NullPointerException.
     */
    public static int getSearchHintRes(ContentType type) {
        switch (type) {
            case VIDEO_ALBUM:
                return R.string.search_hint_video_album;
            case VIDEO_GENRE:
                return R.string.search_hint_video_genre;
            case VIDEO_YEAR:
                return R.string.search_hint_video_year;
            case PHOTO_ALBUM:
                return R.string.search_hint_photos_albums;
            case PHOTO_PLAYLIST:
                return R.string.search_hint_slideshows;
            case PHOTO_DATE_TAKEN:
                return R.string.search_hint_date_taken;
            case MUSIC_ALBUM:
                return R.string.search_hint_music_albums;
            case MUSIC_ARTIST:
                return R.string.search_hint_artists;
            case MUSIC_GENRE:
                return R.string.search_hint_genres;
            case MUSIC_PLAYLIST:
                return R.string.search_hint_playlists;
            case DOCUMENT_ALBUM:
                return R.string.search_hint_document_album;
            case ALL_TYPES_META:
                return R.string.search_hint_remote_content;
            case VIDEO_TYPES_META:
                return R.string.search_hint_videos;
            case MUSIC_TYPES_META:
                return R.string.search_hint_songs;
            case PHOTO_TYPES_META:
                return R.string.search_hint_photos;
            case DOCUMENT_TYPES_META:
                return R.string.search_hint_documents;
            // The file-system group uses the in-folder hint rather than a content-kind hint.
            case FILE_SYSTEM_TYPES_META:
                return R.string.advance_search_hint_in_folder;
            case MOMENTS_TYPES_META:
                return R.string.search_hint_moments;
        }
        return R.string.search_hint_remote_content;
    }

}
