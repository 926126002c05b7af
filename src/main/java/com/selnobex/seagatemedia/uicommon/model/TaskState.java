/*
 * The three transfer states that FileEntry.updateTaskState chooses between. FileEntry starts at
 * NONE.
 */
package com.selnobex.seagatemedia.uicommon.model;

import java.io.Serializable;

public enum TaskState implements Serializable {
    NONE, COMPLETED, IN_PROGRESS
}
