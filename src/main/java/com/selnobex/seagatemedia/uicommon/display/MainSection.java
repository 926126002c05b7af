package com.selnobex.seagatemedia.uicommon.display;

/**
 * Main content section.
 */
public enum MainSection {

    /* Video tab. */
    VIDEOS,

    /* Photo tab. */
    PHOTOS,

    /* Music tab. */
    MUSIC,

    /* Document tab. */
    DOCUMENTS,

    /* Recently tab. */
    RECENTLY,

    /* Remote Content tab. */
    REMOTE_CONTENT,

    /* Local Content tab. */
    LOCAL_CONTENT,

    /* SDCard Content tab. */
    SDCARD_CONTENT,

    /* Files & Folders tab. */
    FILES_AND_FOLDERS,

    /* Moments tab. */
    MOMENTS,

    /* Moments debug tab. */
    MOMENTS_DEBUG,

    /* Connection tab. */
    CONNECTION
}
