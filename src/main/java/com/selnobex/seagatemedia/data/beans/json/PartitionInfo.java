package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Space of one partition of the drive (getHDDStat), in bytes.
 */
public class PartitionInfo implements java.io.Serializable {

    @SerializedName("partition")
    private String partition;
    @SerializedName("total")
    private long total;
    @SerializedName("used")
    private long used;
    @SerializedName("free")
    private long free;

    public String getPartition() {
        return partition;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public long getFree() {
        return free;
    }

    /** Used space in percent of the total, 0 for an empty partition. */
    public int getPercentUsed() {
        return total == 0 ? 0 : (int) (used * 100 / total);
    }
}
