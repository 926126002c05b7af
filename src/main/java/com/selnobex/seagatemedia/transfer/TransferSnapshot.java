/*
 * Pairs a ContentListType with a list of FileEntry transfers, both set once in the constructor and
 * returned by getters.
 */
package com.selnobex.seagatemedia.transfer;

import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.List;

public class TransferSnapshot {

    private final ContentListType callback;

    private final List<FileEntry> transfers;

    public TransferSnapshot(ContentListType callback, List<FileEntry> transfers) {
        this.callback = callback;
        // The list reference is stored as given, so later changes by the caller show through
        // getTransfers.
        this.transfers = transfers;
    }

    public List<FileEntry> getTransfers() {
        return transfers;
    }

    public ContentListType getCallback() {
        return callback;
    }
}
