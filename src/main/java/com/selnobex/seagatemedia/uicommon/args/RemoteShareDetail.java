package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * Detail of the "shared files ready" alert: how many files arrived and the transfer batch that
 * holds them (-1 when there is none).
 */
public class RemoteShareDetail implements Argument, Serializable {

    private final int itemCount;
    private final int batchId;

    public RemoteShareDetail(int itemCount, int batchId) {
        this.itemCount = itemCount;
        this.batchId = batchId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getBatchId() {
        return batchId;
    }
}
