// Stand-in for the Cast Companion Library's VideoCastController (not served): what a cast controller screen shows.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

public interface VideoCastController {
    void showLoading(boolean visible);
    void adjustControllersForLiveStream(boolean isLive);
    void setClosedCaptionState(int status);
    void setPlaybackStatus(int state);
    void updateSeekbar(int position, int duration);
    void setImage(Bitmap bitmap);
    void setBackgroundColor(int color);
    void setTitle(String text);
    void setSubTitle(String text);
    void setStreamType(int streamType);
    void updateControllersStatus(boolean enabled);
    void closeActivity();
    void onQueueItemsUpdated(int queueLength, int position);
    void setNextPreviousVisibilityPolicy(int policy);
}
