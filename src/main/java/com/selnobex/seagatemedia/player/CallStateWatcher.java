package com.selnobex.seagatemedia.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listens to call state changes to pause the player while the phone rings and resume it when idle
 */
public class CallStateWatcher extends PhoneStateListener
{
    /**
     * May be null; then every call state change is ignored.
     */
    PlayerManager playerManager;

    public CallStateWatcher(PlayerManager playerManager)
    {
        this.playerManager = playerManager;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        // Only ringing pauses and only idle resumes; any other state, such as off-hook, leaves
        // playback as it is.
        if (TelephonyManager.CALL_STATE_RINGING == state)
        {
            if(playerManager != null)
                PlayerManager.pausePlayer();
        }
        else if (TelephonyManager.CALL_STATE_IDLE == state)
        {
            if(playerManager != null)
                playerManager.resumePlayer();
        }
    }
}
