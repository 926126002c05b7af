/*
 * Names the four top-level media categories: videos, photos, music and documents.
 */
package com.selnobex.seagatemedia.uicommon.display;

public enum MediaCategory {

    VIDEOS,

    PHOTOS,

    MUSIC,

    DOCUMENTS
}
