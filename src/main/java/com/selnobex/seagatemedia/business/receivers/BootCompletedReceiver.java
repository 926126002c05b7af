package com.selnobex.seagatemedia.business.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnobex.seagatemedia.business.service.FwUpgradeJobService;

/**
 * This only schedules the job, so no upgrade work runs inside the boot broadcast itself.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    public BootCompletedReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Schedule job for Firmware upgrade task after device boot up.
        FwUpgradeJobService.scheduleJob();
    }
}
