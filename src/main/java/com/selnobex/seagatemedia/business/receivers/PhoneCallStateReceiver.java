/*
 * Relays telephony call-state broadcasts to the default EventBus as DocumentRequest commands with
 * a null payload, one command each for ringing, off-hook and idle.
 */
package com.selnobex.seagatemedia.business.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

import de.greenrobot.event.EventBus;

public class PhoneCallStateReceiver extends BroadcastReceiver {

    /**
     * Taken once at construction, so every post goes to the process-wide default bus.
     */
    private EventBus eventBus;

    public PhoneCallStateReceiver(){
        eventBus = EventBus.getDefault();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String state = null;
            if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            }
            // A broadcast without a state extra posts nothing. The three checks are separate, but
            // a state string matches at most one of them.
            if (state != null) {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    AppLogger.getInstance().logInfo("###---Ringing");
                    eventBus.post(new DocumentRequest(BusEvents.UiCommand.CMD_PHONE_CALL_RINGING, null));
                }

                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    AppLogger.getInstance().logInfo("###---Off Hook");
                    eventBus.post(new DocumentRequest(BusEvents.UiCommand.CMD_PHONE_CALL_OFFHOOK, null));
                }

                // Idle means no call is ringing or active, for example after a call ends, and is
                // posted as CMD_PHONE_CALL_IDLE.
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    AppLogger.getInstance().logInfo("###---N/A");
                    eventBus.post(new DocumentRequest(BusEvents.UiCommand.CMD_PHONE_CALL_IDLE, null));
                }
            }
        }
    }
}
