package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.io.Serializable;

/**
 * Class for currently transferred media.
 */
public class TransferItem implements Serializable {

    /**
     * Id of transfer item.
     */
    private int id;

    /**
     * State of item.
     */
    private CloudProvider state;

    /**
     * Name of the file.
     */
    private String name;

    /**
     * Total size of the file.
     */
    private long size;

    /**
     * Path to the file.
     */
    private String path;

    private String shared;

    /**
     * Suplementary information about the transfer process.
     */
    private String subtitle;

    /**
     * If true then the file is part of favorites.
     */
    private boolean favorite;

    /**
     * If true then the file is selected.
     */
    private boolean selected;

    /**
     * Transfer task.
     */
    private FileEntry transferTask;

    /**
     * True if transfer enabled.
     */
    private boolean enabled = true;

    /**
     * enabled starts true and transferTask starts null until setTransferTask is called.
     */
    public TransferItem(CloudProvider state, String name, long size, String path, String shared, String subtitle,
                        boolean isFavorite, boolean isSelected) {
        this.state = CloudProvider.NONE;
        this.state = state;
        this.name = name;
        this.size = size;
        this.path = path;
        this.shared = shared;
        this.subtitle = subtitle;
        this.favorite = isFavorite;
        this.selected = isSelected;

        // The cast keeps only the low 32 bits of the time, and the sum may wrap on overflow. Since
        // hashCode is not overridden, two items made in the same millisecond differ only by
        // identity hash, which is not guaranteed unique.
        id = (int) System.currentTimeMillis() + hashCode();
    }

    public int getId() {
        return id;
    }

    public CloudProvider getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public boolean isShared() {
        return shared != null;
    }

    /**
     * Returns null until a transfer task is set.
     */
    public TaskHolder getTaskHolder() {
        return transferTask != null ? transferTask.getTaskHolder() : null;
    }

    public void setTransferTask(FileEntry transferTask) {
        this.transferTask = transferTask;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
