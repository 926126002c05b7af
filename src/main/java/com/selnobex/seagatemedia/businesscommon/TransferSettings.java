package com.selnobex.seagatemedia.businesscommon;

/**
 * Transfer settings read by the transfer tasks.
 */
public final class TransferSettings {

    private TransferSettings() {
    }

    /**
     * A cancelled download leaves no partial file behind: no setting keeps it.
     */
    public static boolean shouldDeletePartialFile() {
        return true;
    }
}
