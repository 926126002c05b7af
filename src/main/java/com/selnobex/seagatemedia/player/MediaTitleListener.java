package com.selnobex.seagatemedia.player;

/**
 * Notifies on title changes of currently playing media.
 */
public interface MediaTitleListener {
    /**
     * Called by PlayerManager with the title of the item at currentIndex.
     */
    void onMediaTitleChanged(String mediaTitle);
}
