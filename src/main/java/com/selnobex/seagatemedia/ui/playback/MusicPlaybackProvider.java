/*
 * Lets a component hand out the MusicPlaybackService instance it holds, through a single getter.
 */
package com.selnobex.seagatemedia.ui.playback;

import com.selnobex.seagatemedia.business.service.MusicPlaybackService;

public interface MusicPlaybackProvider {
    /**
     * @return The MusicPlaybackService instance.
     */
    MusicPlaybackService getMusicPlaybackService();
}
