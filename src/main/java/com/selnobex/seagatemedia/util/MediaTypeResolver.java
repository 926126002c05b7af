/*
 * Works out a MediaCategory for a file and translates browse sections into query and search list
 * types. File detection tries the extension table first, then the file's own audio and video
 * metadata, and finally the MediaIndex fetched from ServiceLocator, stopping at the first answer
 * other than UNRECOGNIZED. The two switch methods chain together: toMetaType turns a
 * ContentSection into a ContentType, and toSearchType turns that into a ContentListType. Each
 * falls back to its global value for null or unmapped input, so chaining them never yields null.
 * The only shared state is one read-only map built when the class loads.
 */
package com.selnobex.seagatemedia.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.data.cache.MediaIndex;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class MediaTypeResolver {

    /**
     * Keys are lowercase extensions with no dot, so a lookup matches only input in that form once
     * it has been lowercased.
     */
    private static Map<String, MediaCategory> extensionTypes;

    static {
        // The map is filled while still mutable, and each group reuses the type variable, so an
        // entry takes the category from the nearest assignment above it.
        Map<String, MediaCategory> tmp = new HashMap<String, MediaCategory>();

        // video, photo, music, doc
        MediaCategory type = MediaCategory.VIDEO;
        tmp.put("mp4", type);
        tmp.put("m4v", type);
        tmp.put("mpeg", type);
        tmp.put("mpg", type);
        tmp.put("mov", type);
        tmp.put("avi", type);
        tmp.put("mkv", type);
        tmp.put("wmv", type);
        tmp.put("vob", type);
        tmp.put("xvid", type);
        tmp.put("mts", type);
        tmp.put("m2ts", type);
        tmp.put("ts", type);
        tmp.put("webm", type);
        tmp.put("3gp", type);

        type = MediaCategory.PHOTO;
        tmp.put("jpeg", type);
        tmp.put("jpg", type);
        tmp.put("tif", type);
        tmp.put("tiff", type);
        tmp.put("bmp", type);
        tmp.put("gif", type);
        tmp.put("png", type);
        tmp.put("ico", type);
        tmp.put("raw", type);
        tmp.put("wbmp", type);
        tmp.put("webp", type);
        tmp.put("svg", type);
        //Others Photo
        tmp.put("tga", type);
        tmp.put("crw", type);
        tmp.put("cr2", type);
        tmp.put("nef", type);
        tmp.put("nrw", type);
        tmp.put("arw", type);
        tmp.put("srf", type);
        tmp.put("sr2", type);
        tmp.put("craw", type);

        // Music
        type = MediaCategory.MUSIC;
        tmp.put("mp3", type);
        tmp.put("m4a", type);
        tmp.put("aac", type);
        tmp.put("ac3", type);
        tmp.put("aiff", type);
        tmp.put("wav", type);
        tmp.put("wma", type);

        // Document
        type = MediaCategory.DOC;
        tmp.put("doc", type);
        tmp.put("docx", type);
        tmp.put("pdf", type);
        tmp.put("txt", type);
        tmp.put("rtf", type);
        tmp.put("xls", type);
        tmp.put("xlsx", type);
        tmp.put("ppt", type);
        tmp.put("pptx", type);

        // Wrapping the map as unmodifiable means it cannot change after class load, so lookups
        // need no locking; a new extension must be added in this block.
        extensionTypes = Collections.unmodifiableMap(tmp);
    }

    /**
     * Only the path's extension is used, so the file does not have to exist; a null file throws
     * NullPointerException on getAbsolutePath.
     */
    public static MediaCategory typeFromFile(File file) {
        String extension = MediaUtils2.getFileExtension(file.getAbsolutePath());
        return typeFromExtension(extension);
    }

    /**
     * Matching ignores case because the input is lowercased before lookup; a null or empty
     * extension, or one not in the table, gives UNRECOGNIZED.
     */
    public static MediaCategory typeFromExtension(String extension) {
        MediaCategory type = MediaCategory.UNRECOGNIZED;
        // For example, "MKV" becomes "mkv" and gives VIDEO, "Pdf" gives DOC, and "zip" has no key,
        // so the default is kept.
        if (!TextUtils.isEmpty(extension) && extensionTypes.containsKey(extension.toLowerCase())) {
            type = extensionTypes.get(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Follow steps to detect it
     * 1. typeFromFile
     * 2. typeFromMetadata
     * 3. Check it from the media index.
     *
     * @param file
     * @return MediaCategory, specific type
     */
    public static MediaCategory detectType(File file) {
        // The extension check is cheap, so it runs first; the file is read only when the extension
        // is unknown.
        MediaCategory type = typeFromFile(file);
        if (type == MediaCategory.UNRECOGNIZED) {
            // Try extact the metadata
            type = typeFromMetadata(file);
            // The index is consulted only when both earlier steps fail and it already holds this
            // path, so a miss stays UNRECOGNIZED. Reaching this line requires a MediaIndex
            // registered in ServiceLocator, or get throws ServiceNotFoundException.
            if(type == MediaCategory.UNRECOGNIZED  && ServiceLocator.get(MediaIndex.class).isIndexed(file.getAbsolutePath())) {
                type = ServiceLocator.get(MediaIndex.class).mediaTypeOf(file.getAbsolutePath());
            }
        }
        return type;
    }

    /**
     * Checks from the file's metadata whether it is a video type or audio type.
     */
    public static MediaCategory typeFromMetadata(File file) {
        MediaCategory type = MediaCategory.UNRECOGNIZED;
        // Without storage permission the file is never opened and the result stays UNRECOGNIZED.
        if (PermissionManager.isStorageGranted()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Any failure while opening or reading the file falls through to the catch below,
                // which logs a warning and leaves the result UNRECOGNIZED.
                retriever.setDataSource(file.getAbsolutePath());

                String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

                // Video is tested first, so a file that reports both a video and an audio track is
                // classed as VIDEO. This check can only return VIDEO or MUSIC, never PHOTO or DOC.
                if (!TextUtils.isEmpty(hasVideo) && !hasVideo.equalsIgnoreCase("unknown")) {
                    type = MediaCategory.VIDEO;
                } else if (!TextUtils.isEmpty(hasAudio) && (!hasAudio.equalsIgnoreCase("false") && !hasAudio.equalsIgnoreCase("unknown"))) {
                    type = MediaCategory.MUSIC;
                }
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Exception when trying to extractServerTypeFromFileMetadata in ServerProviderUtils " + e);
            } finally {
                try {
                    // The release call runs in finally so the retriever's native resources are
                    // freed on both the success path and the failure path.
                    retriever.release();
                } catch (java.io.IOException ignored) {
                    // release() declares IOException on current platforms.
                }
            }
        }
        return type;
    }

    /**
     * The result is never null: a null section, or one with no case here, gives ALL_TYPES_META.
     */
    public static ContentType toMetaType(ContentSection section) {
        ContentType contentSection = null;
        if (null != section) {
            switch (section) {
                case Media:
                    contentSection = ContentType.ALL_TYPES_META;
                    break;
                case VIDEO:
                    contentSection = ContentType.VIDEO_TYPES_META;
                    break;
                case PHOTO:
                    contentSection = ContentType.PHOTO_TYPES_META;
                    break;
                case MUSIC:
                    contentSection = ContentType.MUSIC_TYPES_META;
                    break;
                case DOC:
                    contentSection = ContentType.DOCUMENT_TYPES_META;
                    break;
                case FILE_SYSTEM:
                    contentSection = ContentType.FILE_SYSTEM_TYPES_META;
                    break;
                case MOMENTS:
                    contentSection = ContentType.MOMENTS_TYPES_META;
                    break;
                // The album, year, genre, playlist and date-taken sections map to grouping types
                // instead of the broad per-category types above.
                case VIDEO_ALBUMS_META:
                    contentSection = ContentType.VIDEO_ALBUM;
                    break;
                case VIDEO_YEARS_META:
                    contentSection = ContentType.VIDEO_YEAR;
                    break;
                case VIDEO_GENRES_META:
                    contentSection = ContentType.VIDEO_GENRE;
                    break;
                case PHOTO_ALBUMS_META:
                    contentSection = ContentType.PHOTO_ALBUM;
                    break;
                case PHOTO_SLIDESHOW_META:
                    contentSection = ContentType.PHOTO_PLAYLIST;
                    break;
                case PHOTO_DATE_TAKEN_META:
                    contentSection = ContentType.PHOTO_DATE_TAKEN;
                    break;
                case MUSIC_ALBUMS_META:
                    contentSection = ContentType.MUSIC_ALBUM;
                    break;
                case MUSIC_PLAYLIST_META:
                    contentSection = ContentType.MUSIC_PLAYLIST;
                    break;
                case MUSIC_ARTISTS_META:
                    contentSection = ContentType.MUSIC_ARTIST;
                    break;
                case MUSIC_GENRES_META:
                    contentSection = ContentType.MUSIC_GENRE;
                    break;
                case DOC_ALBUMS_META:
                    contentSection = ContentType.DOCUMENT_ALBUM;
                    break;

                // Below is show all section;
                case VIDEO_SHOW_ALL:
                    contentSection = ContentType.VIDEO_ITEM;
                    break;
                case PHOTO_SHOW_ALL:
                    contentSection = ContentType.PHOTO_ITEM;
                    break;
                case SONGS_SHOW_ALL:
                    contentSection = ContentType.MUSIC_ITEM;
                    break;
                case DOC_SHOW_ALL:
                    contentSection = ContentType.DOCUMENT_ITEM;
                    break;
                case FILES_SHOW_ALL:
                    contentSection = ContentType.FILE;
                    break;
                case FOLDERS_SHOW_ALL:
                    contentSection = ContentType.FOLDER;
                    break;
                case MOMENTS_PHOTOS_SHOW_ALL:
                    contentSection = ContentType.MOMENTS_PHOTOS;
                    break;
                case MOMENTS_VIDEOS_SHOW_ALL:
                    contentSection = ContentType.MOMENTS_VIDEOS;
                    break;
                default:
                    break;
            }
        }
        // contentSection is still null both when section was null and when the default branch ran,
        // and both cases get the same fallback.
        return contentSection == null ? ContentType.ALL_TYPES_META : contentSection;
    }

    /**
     * Meant to take toMetaType's output. For example, PHOTO becomes PHOTO_TYPES_META, which
     * becomes SEARCH_PHOTO_ALL_META, and a null section ends up as SEARCH_GLOBAL_META.
     */
    public static ContentListType toSearchType(ContentType type) {
        ContentListType searchType = null;
        if (null != type) {
            switch (type) {
                case ALL_TYPES_META:
                    searchType = ContentListType.SEARCH_GLOBAL_META;
                    break;
                case VIDEO_TYPES_META:
                    searchType = ContentListType.SEARCH_VIDEO_ALL_META;
                    break;
                case PHOTO_TYPES_META:
                    searchType = ContentListType.SEARCH_PHOTO_ALL_META;
                    break;
                case MUSIC_TYPES_META:
                    searchType = ContentListType.SEARCH_MUSIC_ALL_META;
                    break;
                case DOCUMENT_TYPES_META:
                    searchType = ContentListType.SEARCH_DOC_ALL_META;
                    break;
                case FILE_SYSTEM_TYPES_META:
                    searchType = ContentListType.SEARCH_FILE_SYSTEM_META;
                    break;
                case MOMENTS_TYPES_META:
                    searchType =  ContentListType.SEARCH_MOMENTS_META;
                    break;
                case VIDEO_ALBUM:
                    searchType =  ContentListType.SEARCH_VIDEO_ALBUMS_META;
                    break;
                case VIDEO_GENRE:
                    searchType =  ContentListType.SEARCH_VIDEO_GENRES_META;
                    break;
                case VIDEO_YEAR:
                    searchType =  ContentListType.SEARCH_VIDEO_YEARS_META;
                    break;
                case PHOTO_ALBUM:
                    searchType =  ContentListType.SEARCH_PHOTO_ALBUMS_META;
                    break;
                case PHOTO_PLAYLIST:
                    searchType =  ContentListType.SEARCH_PHOTO_SLIDESHOW_META;
                    break;
                case PHOTO_DATE_TAKEN:
                    searchType =  ContentListType.SEARCH_PHOTO_DATE_TAKEN_META;
                    break;
                case MUSIC_ALBUM:
                    searchType =  ContentListType.SEARCH_MUSIC_ALBUMS_META;
                    break;
                case MUSIC_ARTIST:
                    searchType =  ContentListType.SEARCH_MUSIC_ARTISTS_META;
                    break;
                case MUSIC_GENRE:
                    searchType =  ContentListType.SEARCH_MUSIC_GENRES_META;
                    break;
                case MUSIC_PLAYLIST:
                    searchType =  ContentListType.SEARCH_MUSIC_PLAYLIST_META;
                    break;
                case DOCUMENT_ALBUM:
                    searchType =  ContentListType.SEARCH_DOC_ALBUMS_META;
                    break;
                case VIDEO_ITEM:
                    searchType = ContentListType.SEARCH_VIDEO_SHOW_ALL;
                    break;
                case PHOTO_ITEM:
                    searchType = ContentListType.SEARCH_PHOTO_SHOW_ALL;
                    break;
                case MUSIC_ITEM:
                    searchType = ContentListType.SEARCH_SONGS_SHOW_ALL;
                    break;
                case DOCUMENT_ITEM:
                    searchType = ContentListType.SEARCH_DOC_SHOW_ALL;
                    break;
                case FILE:
                    searchType = ContentListType.SEARCH_FILES_SHOW_ALL;
                    break;
                case FOLDER:
                    searchType = ContentListType.SEARCH_FOLDERS_SHOW_ALL;
                    break;
                case MOMENTS_PHOTOS:
                    searchType = ContentListType.SEARCH_MOMENTS_PHOTOS_SHOW_ALL;
                    break;
                case MOMENTS_VIDEOS:
                    searchType = ContentListType.SEARCH_MOMENTS_VIDEOS_SHOW_ALL;
                    break;
                default:
                    break;
            }
        }
        // A null type, or one with no case above, gives SEARCH_GLOBAL_META, so callers never
        // receive null.
        return searchType == null ? ContentListType.SEARCH_GLOBAL_META : searchType;
    }
}
