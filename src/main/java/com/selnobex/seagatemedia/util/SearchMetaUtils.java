/*
 * Translates a search result category, given as a SEARCH_* ContentListType, into the values used
 * to browse it, act on it and query it: the plain list type, the action-mode menu actions, the
 * ContentType to search and the ContentSection. The four methods are independent lookups keyed on
 * the same value. Their case sets differ, so a new search type must be added to each method that
 * should know it. Otherwise each method falls back in its own way: the input unchanged, an empty
 * list, ALL_TYPES_META or ContentSection.Media.
 */
package com.selnobex.seagatemedia.util;

import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.DocumentAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosDateTakenFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoGenresFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoYearsFragment;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;

import java.util.ArrayList;
import java.util.List;

public class SearchMetaUtils {

    /**
     * Null comes back as null. Any type without a case, including the ALL_META overview types,
     * SEARCH_MOMENTS_META and non-search types, is returned unchanged. So normalizing a result a
     * second time leaves it as it is; for example, VIDEO_ALBUMS stays VIDEO_ALBUMS.
     */
    public static ContentListType normalizeSearchMeta(ContentListType contentListType) {
        if (contentListType != null) {
            // Each case reassigns the parameter and breaks instead of returning, so every
            // unmatched value also reaches the single return below.
            switch (contentListType) {
                case SEARCH_VIDEO_ALBUMS_META:
                    contentListType = ContentListType.VIDEO_ALBUMS;
                    break;
                case SEARCH_VIDEO_YEARS_META:
                    contentListType = ContentListType.VIDEO_YEARS;
                    break;
                case SEARCH_VIDEO_GENRES_META:
                    contentListType = ContentListType.VIDEO_GENRES;
                    break;
                case SEARCH_PHOTO_ALBUMS_META:
                    contentListType = ContentListType.PHOTOS_ALBUMS;
                    break;
                // Slideshow search results open as photo playlists, not as a list type of their
                // own.
                case SEARCH_PHOTO_SLIDESHOW_META:
                    contentListType = ContentListType.PHOTO_PLAYLISTS;
                    break;
                case SEARCH_PHOTO_DATE_TAKEN_META:
                    contentListType = ContentListType.PHOTO_DATE_TAKEN;
                    break;
                case SEARCH_MUSIC_ALBUMS_META:
                    contentListType = ContentListType.MUSIC_ALBUMS;
                    break;
                case SEARCH_MUSIC_PLAYLIST_META:
                    contentListType = ContentListType.MUSIC_PLAYLISTS;
                    break;
                case SEARCH_MUSIC_ARTISTS_META:
                    contentListType = ContentListType.MUSIC_ARTISTS;
                    break;
                case SEARCH_MUSIC_GENRES_META:
                    contentListType = ContentListType.MUSIC_GENRES;
                    break;
                case SEARCH_DOC_ALBUMS_META:
                    contentListType = ContentListType.DOCUMENT_ALBUMS;
                    break;
                case SEARCH_VIDEO_SHOW_ALL:
                    contentListType = ContentListType.VIDEOS_ALL;
                    break;
                case SEARCH_PHOTO_SHOW_ALL:
                    contentListType = ContentListType.PHOTOS_ALL;
                    break;
                case SEARCH_SONGS_SHOW_ALL:
                    contentListType = ContentListType.SONGS_ALL;
                    break;
                case SEARCH_DOC_SHOW_ALL:
                    contentListType = ContentListType.DOCUMENTS_ALL;
                    break;
                // Folder results and file results share one target, the REMOTE_CONTENT list.
                case SEARCH_FOLDERS_SHOW_ALL:
                case SEARCH_FILES_SHOW_ALL:
                    contentListType = ContentListType.REMOTE_CONTENT;
                    break;
                // Moments show-all results open as the ordinary all-photos and all-videos lists,
                // the same targets as SEARCH_PHOTO_SHOW_ALL and SEARCH_VIDEO_SHOW_ALL.
                case SEARCH_MOMENTS_PHOTOS_SHOW_ALL:
                    contentListType = ContentListType.PHOTOS_ALL;
                    break;
                case SEARCH_MOMENTS_VIDEOS_SHOW_ALL:
                    contentListType = ContentListType.VIDEOS_ALL;
                    break;
            }
        }
        // For example, SEARCH_MUSIC_PLAYLIST_META returns MUSIC_PLAYLISTS, while
        // SEARCH_MOMENTS_META returns itself.
        return contentListType;
    }

    /**
     * Builds a fresh list on each call, so callers may add to it or remove from it. The actions
     * are copied from the fragment that shows the matching browse list, so search results offer
     * the same actions as browsing. A null input or a type without a case, such as an ALL_META
     * overview type, gives an empty list.
     */
    public static List<ItemAction> getActionModeOptions(ContentListType contentListType) {
        List<ItemAction> actions = new ArrayList<ItemAction>();

        if (contentListType != null) {
            switch (contentListType) {
                case SEARCH_VIDEO_ALBUMS_META:
                    // Each case builds its fragment with the no-argument constructor only to read
                    // its option list, and the instance is then dropped.
                    actions.addAll(new VideoAlbumsFragment().getActionModeOptions());
                    break;
                case SEARCH_VIDEO_YEARS_META:
                    actions.addAll(new VideoYearsFragment().getActionModeOptions());
                    break;
                case SEARCH_VIDEO_GENRES_META:
                    actions.addAll(new VideoGenresFragment().getActionModeOptions());
                    break;
                case SEARCH_MUSIC_ALBUMS_META:
                    actions.addAll(new MusicAlbumsFragment().getActionModeOptions());
                    break;
                case SEARCH_MUSIC_PLAYLIST_META:
                    actions.addAll(new MusicPlaylistsFragment().getActionModeOptions());
                    break;
                case SEARCH_MUSIC_ARTISTS_META:
                    actions.addAll(new MusicArtistsFragment().getActionModeOptions());
                    break;
                case SEARCH_MUSIC_GENRES_META:
                    actions.addAll(new MusicGenreFragment().getActionModeOptions());
                    break;
                case SEARCH_DOC_ALBUMS_META:
                    actions.addAll(new DocumentAlbumsFragment().getActionModeOptions());
                    break;
                case SEARCH_PHOTO_ALBUMS_META:
                    actions.addAll(new PhotoAlbumsFragment().getActionModeOptions());
                    break;
                // As in normalizeSearchMeta, slideshow results take the photo playlist fragment's
                // actions.
                case SEARCH_PHOTO_SLIDESHOW_META:
                    actions.addAll(new PhotosPlaylistFragment().getActionModeOptions());
                    break;
                case SEARCH_PHOTO_DATE_TAKEN_META:
                    actions.addAll(new PhotosDateTakenFragment().getActionModeOptions());
                    break;
                case SEARCH_VIDEO_SHOW_ALL:
                    actions.addAll(new AllVideosFragment().getActionModeOptions());
                    break;
                case SEARCH_PHOTO_SHOW_ALL:
                    actions.addAll(new AllPhotosFragment().getActionModeOptions());
                    break;
                case SEARCH_SONGS_SHOW_ALL:
                    actions.addAll(new AllSongsFragment().getActionModeOptions());
                    break;
                case SEARCH_DOC_SHOW_ALL:
                    actions.addAll(new AllDocumentsFragment().getActionModeOptions());
                    break;
                // Folders get no fragment actions. The four edit actions are offered only when the
                // firmware is at least PHOENIX_FORTH_GENERATION_FW, so on older firmware this case
                // returns an empty list.
                case SEARCH_FOLDERS_SHOW_ALL:
                    if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
                        actions.add(ItemAction.MOVE);
                        actions.add(ItemAction.COPY);
                        actions.add(ItemAction.DELETE);
                        actions.add(ItemAction.RENAME);
                    }
                    break;
                case SEARCH_FILES_SHOW_ALL:
                    // File results start from the remote content fragment's actions. On new enough
                    // firmware, MOVE, COPY, DELETE and RENAME are appended after them without any
                    // duplicate check.
                    actions.addAll(new RemoteContentFragment().getActionModeOptions());
                    if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
                        actions.add(ItemAction.MOVE);
                        actions.add(ItemAction.COPY);
                        actions.add(ItemAction.DELETE);
                        actions.add(ItemAction.RENAME);
                    }
                    break;
                // Moments show-all results reuse the actions of the plain all-photos and
                // all-videos fragments, matching their targets in normalizeSearchMeta.
                case SEARCH_MOMENTS_PHOTOS_SHOW_ALL:
                    actions.addAll(new AllPhotosFragment().getActionModeOptions());
                    break;
                case SEARCH_MOMENTS_VIDEOS_SHOW_ALL:
                    actions.addAll(new AllVideosFragment().getActionModeOptions());
                    break;
            }
        }
        return actions;
    }

    /**
     * Returns the content type to search for. Unlike normalizeSearchMeta, this also covers the
     * ALL_META overview types and SEARCH_MOMENTS_META. The two moments show-all types get the
     * moments photo and video types, as MediaTypeResolver.toMetaType gives their sections.
     */
    public static ContentType getMediaType(ContentListType contentListType) {
        // Starts as null so that a null input, or any type without a case, reaches the
        // ALL_TYPES_META fallback at the return.
        ContentType mediaType = null;
        if (contentListType != null) {
            switch (contentListType) {
                // Grouping types map to the group content type, such as VIDEO_ALBUM, while the
                // show-all cases further down map to the item type, such as VIDEO_ITEM.
                case SEARCH_VIDEO_ALBUMS_META:
                    mediaType = ContentType.VIDEO_ALBUM;
                    break;
                case SEARCH_VIDEO_YEARS_META:
                    mediaType = ContentType.VIDEO_YEAR;
                    break;
                case SEARCH_VIDEO_GENRES_META:
                    mediaType = ContentType.VIDEO_GENRE;
                    break;
                case SEARCH_PHOTO_ALBUMS_META:
                    mediaType = ContentType.PHOTO_ALBUM;
                    break;
                case SEARCH_PHOTO_DATE_TAKEN_META:
                    mediaType = ContentType.PHOTO_DATE_TAKEN;
                    break;
                case SEARCH_PHOTO_SLIDESHOW_META:
                    mediaType = ContentType.PHOTO_PLAYLIST;
                    break;
                case SEARCH_MUSIC_ALBUMS_META:
                    mediaType = ContentType.MUSIC_ALBUM;
                    break;
                case SEARCH_MUSIC_PLAYLIST_META:
                    mediaType = ContentType.MUSIC_PLAYLIST;
                    break;
                case SEARCH_MUSIC_ARTISTS_META:
                    mediaType = ContentType.MUSIC_ARTIST;
                    break;
                case SEARCH_MUSIC_GENRES_META:
                    mediaType = ContentType.MUSIC_GENRE;
                    break;
                case SEARCH_DOC_ALBUMS_META:
                    mediaType = ContentType.DOCUMENT_ALBUM;
                    break;
                case SEARCH_VIDEO_SHOW_ALL:
                    mediaType = ContentType.VIDEO_ITEM;
                    break;
                case SEARCH_PHOTO_SHOW_ALL:
                    mediaType = ContentType.PHOTO_ITEM;
                    break;
                case SEARCH_SONGS_SHOW_ALL:
                    mediaType = ContentType.MUSIC_ITEM;
                    break;
                case SEARCH_DOC_SHOW_ALL:
                    mediaType = ContentType.DOCUMENT_ITEM;
                    break;
                // Files and folders, which normalizeSearchMeta merges into REMOTE_CONTENT, stay
                // apart here as FILE and FOLDER, so each is searched as its own type.
                case SEARCH_FILES_SHOW_ALL:
                    mediaType = ContentType.FILE;
                    break;
                case SEARCH_FOLDERS_SHOW_ALL:
                    mediaType = ContentType.FOLDER;
                    break;
                case SEARCH_VIDEO_ALL_META:
                    mediaType = ContentType.VIDEO_TYPES_META;
                    break;
                case SEARCH_PHOTO_ALL_META:
                    mediaType = ContentType.PHOTO_TYPES_META;
                    break;
                case SEARCH_MUSIC_ALL_META:
                    mediaType = ContentType.MUSIC_TYPES_META;
                    break;
                case SEARCH_DOC_ALL_META:
                    mediaType = ContentType.DOCUMENT_TYPES_META;
                    break;
                case SEARCH_FILE_SYSTEM_META:
                    mediaType = ContentType.FILE_SYSTEM_TYPES_META;
                    break;
                // SEARCH_MOMENTS_META has a type here, but like the other overview types it has no
                // case in normalizeSearchMeta or getActionModeOptions.
                case SEARCH_MOMENTS_META:
                    mediaType = ContentType.MOMENTS_TYPES_META;
                    break;
                case SEARCH_MOMENTS_PHOTOS_SHOW_ALL:
                    mediaType = ContentType.MOMENTS_PHOTOS;
                    break;
                case SEARCH_MOMENTS_VIDEOS_SHOW_ALL:
                    mediaType = ContentType.MOMENTS_VIDEOS;
                    break;
            }
        }
        // For example, SEARCH_PHOTO_SHOW_ALL gives PHOTO_ITEM, while null or a plain browse type
        // such as VIDEO_ALBUMS gives ALL_TYPES_META.
        return mediaType == null ? ContentType.ALL_TYPES_META : mediaType;
    }

    /**
     * Picks the ContentSection for a search type following the same pattern as getMediaType.
     * Grouping types give their *_META sections, show-all types give *_SHOW_ALL sections, and the
     * ALL_META overviews give the broad sections VIDEO, PHOTO, MUSIC and DOC.
     */
    public static ContentSection getMediaCategory(ContentListType contentListType) {
        // Starts as null for the same reason as in getMediaType, so the fallback is applied once,
        // at the return.
        ContentSection mediaCategory = null;
        if (contentListType != null) {
            switch (contentListType) {
                case SEARCH_VIDEO_ALBUMS_META:
                    mediaCategory = ContentSection.VIDEO_ALBUMS_META;
                    break;
                case SEARCH_VIDEO_YEARS_META:
                    mediaCategory = ContentSection.VIDEO_YEARS_META;
                    break;
                case SEARCH_VIDEO_GENRES_META:
                    mediaCategory = ContentSection.VIDEO_GENRES_META;
                    break;
                case SEARCH_PHOTO_ALBUMS_META:
                    mediaCategory = ContentSection.PHOTO_ALBUMS_META;
                    break;
                case SEARCH_PHOTO_DATE_TAKEN_META:
                    mediaCategory = ContentSection.PHOTO_DATE_TAKEN_META;
                    break;
                case SEARCH_PHOTO_SLIDESHOW_META:
                    mediaCategory = ContentSection.PHOTO_SLIDESHOW_META;
                    break;
                case SEARCH_MUSIC_ALBUMS_META:
                    mediaCategory = ContentSection.MUSIC_ALBUMS_META;
                    break;
                case SEARCH_MUSIC_PLAYLIST_META:
                    mediaCategory = ContentSection.MUSIC_PLAYLIST_META;
                    break;
                case SEARCH_MUSIC_ARTISTS_META:
                    mediaCategory = ContentSection.MUSIC_ARTISTS_META;
                    break;
                case SEARCH_MUSIC_GENRES_META:
                    mediaCategory = ContentSection.MUSIC_GENRES_META;
                    break;
                case SEARCH_DOC_ALBUMS_META:
                    mediaCategory = ContentSection.DOC_ALBUMS_META;
                    break;
                case SEARCH_VIDEO_SHOW_ALL:
                    mediaCategory = ContentSection.VIDEO_SHOW_ALL;
                    break;
                case SEARCH_PHOTO_SHOW_ALL:
                    mediaCategory = ContentSection.PHOTO_SHOW_ALL;
                    break;
                case SEARCH_SONGS_SHOW_ALL:
                    mediaCategory = ContentSection.SONGS_SHOW_ALL;
                    break;
                case SEARCH_DOC_SHOW_ALL:
                    mediaCategory = ContentSection.DOC_SHOW_ALL;
                    break;
                // Unlike in normalizeSearchMeta, files and folders keep separate sections here.
                case SEARCH_FILES_SHOW_ALL:
                    mediaCategory = ContentSection.FILES_SHOW_ALL;
                    break;
                case SEARCH_FOLDERS_SHOW_ALL:
                    mediaCategory = ContentSection.FOLDERS_SHOW_ALL;
                    break;
                // The overview types map to whole sections rather than to a *_META subsection; for
                // example, SEARCH_VIDEO_ALL_META gives VIDEO.
                case SEARCH_VIDEO_ALL_META:
                    mediaCategory = ContentSection.VIDEO;
                    break;
                case SEARCH_PHOTO_ALL_META:
                    mediaCategory = ContentSection.PHOTO;
                    break;
                case SEARCH_MUSIC_ALL_META:
                    mediaCategory = ContentSection.MUSIC;
                    break;
                case SEARCH_DOC_ALL_META:
                    mediaCategory = ContentSection.DOC;
                    break;
                case SEARCH_MOMENTS_META:
                    mediaCategory = ContentSection.MOMENTS;
                    break;
                // The moments show-all types keep sections of their own here, unlike
                // normalizeSearchMeta and getActionModeOptions, which fold them into the plain
                // photo and video lists.
                case SEARCH_MOMENTS_PHOTOS_SHOW_ALL:
                    mediaCategory = ContentSection.MOMENTS_PHOTOS_SHOW_ALL;
                    break;
                case SEARCH_MOMENTS_VIDEOS_SHOW_ALL:
                    mediaCategory = ContentSection.MOMENTS_VIDEOS_SHOW_ALL;
                    break;
            }
        }
        // SEARCH_FILE_SYSTEM_META has no case above, so it ends here as ContentSection.Media, even
        // though getMediaType gives it FILE_SYSTEM_TYPES_META. For example, SEARCH_DOC_SHOW_ALL
        // gives DOC_SHOW_ALL, and null gives Media.
        return mediaCategory == null ? ContentSection.Media : mediaCategory;
    }

}
