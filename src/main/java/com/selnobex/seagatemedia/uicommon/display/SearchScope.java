package com.selnobex.seagatemedia.uicommon.display;

import com.selnobex.goflexsatellite.R;

import java.io.Serializable;

/**
 * The search scope enumeration differ by category.
 */
public enum SearchScope implements Serializable{

    /* Search all content. */
    ALL,

    /* Search videos. */
    VIDEOS,

    /* Search photos. */
    PHOTOS,

    /* Search music. */
    MUSIC,

    /* Search documents. */
    DOCUMENTS;

    /**
     * Get search hint text resource id.
     *
     * @param scope The search scope.
     * @return search hint resource id.
     */
    public static int getSearchHintResId(SearchScope scope) {
        // A null scope throws NullPointerException here, because a switch on an enum reads its
        // ordinal. The trailing return only matters for constants added without a case.
        switch (scope) {
            case ALL:
                return R.string.search_hint_remote_content;
            case VIDEOS:
                return R.string.search_hint_videos;
            case MUSIC:
                return R.string.search_hint_songs;
            case PHOTOS:
                return R.string.search_hint_photos;
            case DOCUMENTS:
                return R.string.search_hint_documents;
        }
        return R.string.search_hint_remote_content;
    }
}
