package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * Item counts of the connected drive's categories, in the order the category count response
 * gives them: video, photo, music, document, recent, moment.
 */
public class ApMode implements Serializable {
    private final int videosCount;
    private final int photosCount;
    private final int musicCount;
    private final int documentsCount;
    private final int recentCount;
    private final int momentsCount;

    public ApMode(int videosCount, int photosCount, int musicCount, int documentsCount,
            int recentCount, int momentsCount) {
        this.videosCount = videosCount;
        this.photosCount = photosCount;
        this.musicCount = musicCount;
        this.documentsCount = documentsCount;
        this.recentCount = recentCount;
        this.momentsCount = momentsCount;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public int getDocumentsCount() {
        return documentsCount;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public int getMomentsCount() {
        return momentsCount;
    }
}
