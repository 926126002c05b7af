/*
 * Lists the actions that can be applied to content items: file operations, playback, transfers,
 * sharing, playlist edits, save and cancel.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.io.Serializable;

/**
 * ItemAction definition.
 */
public enum ItemAction implements Serializable {

    MOVE,

    COPY,

    DELETE,

    RENAME,

    PLAY,

    UPLOAD,

    SHARE_FILES,

    SHARE_URLS,

    DOWNLOAD,

    CREATE_PLAYLIST,

    CREATE_FOLDER,

    ADD_TO_PLAYLIST,

    REORDER_PLAYLIST,

    SAVE,

    CANCEL
}
