/*
 * Extends the companion library's cast controller with immersive mode, a volume step, and a
 * mapping from Connect SDK play states to player-state ints.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import com.connectsdk.service.capability.MediaControl;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController;

public interface LgVideoCastController extends VideoCastController {
    boolean isCastControllerImmersive();

    void setImmersiveState(boolean isImmersive);

    double getVolumeStep();

    int convertPlayStateStatusToPlayerState(MediaControl.PlayStateStatus status);
}
