/*
 * Names the metadata filters for videos, music, photos, documents and moments, each tied to a
 * string key. A static block built at class load gives a reverse map from key to constant, plus a
 * smaller set of keys that count as facetable. fromKey and isFacetable both work on raw key
 * strings, so callers can check what a key means without holding a constant.
 */
package com.selnobex.seagatemedia.ui.enums;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MetadataFilter implements Serializable {
    /**
     * Neither FILTER_UNKNOWN nor FILTER_CATEGORY_TYPE_ALL is in the facet set, and fromKey returns
     * FILTER_UNKNOWN only for the exact key "#Unknown".
     */
    FILTER_UNKNOWN("#Unknown"),
    FILTER_CATEGORY_TYPE_ALL("all_filters_categories"),

    /**
     * Keys must stay unique, because byKey.put would let a later constant silently replace an
     * earlier one with the same key.
     */
    VIDEO_TITLE("video_title"),
    VIDEO_SEASON("video_season"),
    VIDEO_EPISODE("video_episode"),
    VIDEO_GENRE("video_genre"),
    VIDEO_YEAR("video_year"),
    VIDEO_DATE_CREATED("video_date_created"),
    VIDEO_URL("video_url"),
    VIDEO_CAMERA_MAKE("video_camera_make"),
    VIDEO_CAMERA_MODEL("video_camera_model"),
    VIDEO_CODEC("video_codec"),
    VIDEO_EXTENSION("video_extension"),

    MUSIC_TITLE("music_title"),
    MUSIC_ARTIST("music_artist"),
    MUSIC_ALBUM("music_album"),
    MUSIC_TRACK_NO("music_track_no"),
    MUSIC_GENRE("music_genre"),
    MUSIC_YEAR("music_year"),
    MUSIC_URL("music_url"),
    MUSIC_EXTENSION("music_extension"),

    PHOTO_YEAR("photo_year"),
    PHOTO_DATE_CREATED("photo_date_created"),
    PHOTO_URL("photo_url"),
    PHOTO_CAMERA_MAKE("photo_camera_make"),
    PHOTO_CAMERA_MODEL("photo_camera_model"),
    PHOTO_FOCAL_LENGTH("photo_focal_length"),
    PHOTO_F_NUMBER("photo_f_number"),
    PHOTO_COMPRESSION("photo_compression"),
    PHOTO_ORIENTATION("photo_orientation"),
    PHOTO_EXTENSION("photo_extension"),

    DOCUMENT_TITLE("document_title"),
    DOCUMENT_KEYWORDS("document_keywords"),
    DOCUMENT_DATE_CREATED("document_date_created"),
    DOCUMENT_DATE_MODIFIED("document_date_modified"),
    DOCUMENT_URL("document_url"),
    DOCUMENT_EXTENSION("document_extension"),
    
    MOMENTS_CAMERA_MAKE("moments_camera_make"),
    MOMENTS_CAMERA_MODEL("moments_camera_model"),
    MOMENTS_DATE_CREATED("moments_date_created"),
    MOMENTS_EXTENSION("moments_extension"),
    MOMENTS_TYPE("moments_type");

    // Internal metadata filter key.
    private String key;

    // Internal metadata filter key to enum map.
    private static final Map<String, MetadataFilter> byKey = new HashMap<>();
    // Keys of the filters accepted by isFacetable.
    private static final Map<String, MetadataFilter> facetKeys = new HashMap<>();

    static {
        // Enum constants are built before this static block runs, so every key already exists when
        // the maps are filled.
        for (MetadataFilter e : EnumSet.allOf(MetadataFilter.class)) {
            byKey.put(e.getKey(), e);
        }
        // Titles, URLs, episode and track numbers, album and orientation are left out. For
        // example, isFacetable("music_artist") is true while isFacetable("music_album") is false.
        for (MetadataFilter e : EnumSet.of(VIDEO_SEASON, VIDEO_GENRE,
                VIDEO_YEAR, VIDEO_DATE_CREATED, VIDEO_CAMERA_MAKE,
                VIDEO_CAMERA_MODEL, VIDEO_CODEC, VIDEO_EXTENSION,

                MUSIC_ARTIST, MUSIC_GENRE, MUSIC_YEAR, MUSIC_EXTENSION,

                PHOTO_YEAR, PHOTO_DATE_CREATED, PHOTO_CAMERA_MAKE,
                PHOTO_CAMERA_MODEL, PHOTO_FOCAL_LENGTH, PHOTO_F_NUMBER,
                PHOTO_COMPRESSION, PHOTO_EXTENSION,

                DOCUMENT_KEYWORDS, DOCUMENT_DATE_CREATED, DOCUMENT_DATE_MODIFIED,
                DOCUMENT_EXTENSION,
                
                MOMENTS_CAMERA_MAKE, MOMENTS_CAMERA_MODEL, MOMENTS_DATE_CREATED,
                MOMENTS_EXTENSION, MOMENTS_TYPE)) {

            facetKeys.put(e.getKey(), e);
        }
    };

    private MetadataFilter(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Unknown keys, including null, make HashMap.get return null rather than FILTER_UNKNOWN, so
     * callers must handle null.
     */
    public static MetadataFilter fromKey(String key) {
        return byKey.get(key);
    }

    public static boolean isFacetable(String filterKey) {
        return facetKeys.containsKey(filterKey);
    }
}
