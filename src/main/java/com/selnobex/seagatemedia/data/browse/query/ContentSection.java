/*
 * Enumerates the sections a MediaKey can belong to. The constants carry no data, so ordinal() and
 * compareTo follow declaration order, and the META and SHOW_ALL groups differ only by name.
 */
package com.selnobex.seagatemedia.data.browse.query;

public enum ContentSection {
    Media,
    VIDEO,
    PHOTO,
    MUSIC,
    DOC,
    FILE_SYSTEM,
    MOMENTS,
    VIDEO_ALBUMS_META,
    VIDEO_YEARS_META,
    VIDEO_GENRES_META,
    PHOTO_ALBUMS_META,
    PHOTO_SLIDESHOW_META,
    PHOTO_DATE_TAKEN_META,
    MUSIC_ALBUMS_META,
    MUSIC_PLAYLIST_META,
    MUSIC_ARTISTS_META,
    MUSIC_GENRES_META,
    DOC_ALBUMS_META,
    VIDEO_SHOW_ALL,
    PHOTO_SHOW_ALL,
    SONGS_SHOW_ALL,
    DOC_SHOW_ALL,
    FILES_SHOW_ALL,
    FOLDERS_SHOW_ALL,
    MOMENTS_PHOTOS_SHOW_ALL,
    MOMENTS_VIDEOS_SHOW_ALL,
}
