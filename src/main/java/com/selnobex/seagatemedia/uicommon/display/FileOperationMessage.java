/*
 * Pairs each file-operation status (started, ended or failed, for move, copy, delete and rename)
 * with the string resource id of its hint text, and indexes the constants by that id in a static
 * map filled once at class load.
 */
package com.selnobex.seagatemedia.uicommon.display;

import com.selnobex.goflexsatellite.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * FileOperationMessage Enum.
 */
public enum FileOperationMessage {

    /**
     * NONE carries 0 in place of a resource id, marking the absence of a hint.
     */
    NONE(0),

    MOVE_STARTED(R.string.hint_move_started),

    MOVE_ENDED(R.string.hint_move_ended),

    MOVE_FAILED(R.string.hint_move_failed),

    COPY_STARTED(R.string.hint_copy_started),

    COPY_ENDED(R.string.hint_copy_ended),

    COPY_FAILED(R.string.hint_copy_failed),

    DELETE_STARTED(R.string.hint_delete_started),

    DELETE_ENDED(R.string.hint_delete_ended),

    DELETE_FAILED(R.string.hint_delete_failed),

    RENAME_STARTED(R.string.hint_rename_started),

    RENAME_ENDED(R.string.hint_rename_ended),

    RENAME_FAILED(R.string.hint_rename_failed);

    /**
     * Keyed by resource id; HashMap.put replaces on equal keys, so constants sharing an id would
     * leave only the later one in the map.
     */
    private static final Map<Integer, FileOperationMessage> messageLookup =
            new HashMap<Integer, FileOperationMessage>();

    static {
        for (FileOperationMessage message : EnumSet.allOf(FileOperationMessage.class)) {
            messageLookup.put(message.getMessageResId(), message);
        }
    }

    private int messageResId;

    FileOperationMessage(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
