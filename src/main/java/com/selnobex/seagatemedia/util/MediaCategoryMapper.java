/*
 * Converts between the five browse-query MediaType values and their ContentListType list
 * categories, in both directions. The two switches are inverses, so a value mapped one way and
 * back returns itself, for example VIDEO to VIDEOS_ALL to VIDEO.
 */
package com.selnobex.seagatemedia.util;

import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;

public class MediaCategoryMapper {

    public static ContentListType toUiCategory(MediaType query) {
        if (query != null) {
            switch (query) {
                case VIDEO:
                    return ContentListType.VIDEOS_ALL;
                case MUSIC:
                    return ContentListType.SONGS_ALL;
                case PHOTO:
                    return ContentListType.PHOTOS_ALL;
                case DOC:
                    return ContentListType.DOCUMENTS_ALL;
                case MOMENTS:
                    return ContentListType.MEDIA_MOMENTS;
            }
        }
        // Reached for null and for any MediaType outside the five cases, so callers must handle
        // null.
        return null;
    }

    public static MediaType toMediaType(ContentListType uiCategory) {
        if (uiCategory != null) {
            switch (uiCategory) {
                case VIDEOS_ALL:
                    return MediaType.VIDEO;
                case SONGS_ALL:
                    return MediaType.MUSIC;
                case PHOTOS_ALL:
                    return MediaType.PHOTO;
                case DOCUMENTS_ALL:
                    return MediaType.DOC;
                case MEDIA_MOMENTS:
                    return MediaType.MOMENTS;
            }
        }
        // Likewise null for null or any other list type.
        return null;
    }

}
