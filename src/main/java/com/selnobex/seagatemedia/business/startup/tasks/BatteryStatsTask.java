/*
 * Requests battery status and stores charging state, percentage and full-charge state in appState.
 * It then marks the battery as known in uiStateController, refreshes notificationCenter and sends
 * the percentage to three sinks: a Google Analytics event, an Answers custom event and a
 * Crashlytics key. Each listener outcome reports to the callback unless the task was cancelled,
 * but none sets completed or running. isRequired depends only on appState holding data for
 * BatteryStatusRequest.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.analytics.BatteryDimension;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.businesscommon.types.CompletionState;
import com.selnobex.seagatemedia.data.request2.BatteryStatusRequest;
import com.selnobex.seagatemedia.data.response.BatteryStatusResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Reads battery status into appState, refreshes the controllers and reports the percentage to
 * analytics. It polls every five minutes.
 */
public class BatteryStatsTask extends StartupTask {
    public BatteryStatsTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        task = new BatteryStatusRequest();
        task.addListener(new ResponseListener2<BatteryStatusResponse>() {
            @Override
            public void onResponseReceived(int requestType, final BatteryStatusResponse response) {
                if (!cancelled) {
                    // Charging and full-charge values are converted through fromValue before
                    // storing, while the percentage is stored unchanged.
                    businessManager.appState.setCharging(ChargingState.fromValue(response.getCharging()));
                    businessManager.appState.setBatteryPercent(response.getChargedPercentage());
                    businessManager.appState.setCompletionState(CompletionState.fromValue(response.getFullCharged()));
                    businessManager.uiStateController.setBatteryKnown(true);
                    businessManager.notificationCenter.refresh();

                    // Looked up from ServiceLocator on each response rather than kept in a field.
                    final TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);

                    // One hit carries the percentage twice: as a numeric custom metric and as a
                    // string custom dimension, for example 73 and "73".
                    trackerHolder.getPrimaryTracker().send(new HitBuilders.EventBuilder()
                            .setCustomMetric(BatteryDimension.BATTERY.getValue(), response.getChargedPercentage())
                            .setCustomDimension(CustomDimension.BATTERY.getValue(), String.valueOf(response.getChargedPercentage())).build());

                    // The attribute value is passed through MediaUtils2.truncateText before it is
                    // logged.
                    Answers.getInstance().logCustom(new CustomEvent(BatteryDimension.BATTERY.toString())
                            .putCustomAttribute(CustomDimension.BATTERY.toString(), MediaUtils2.truncateText(String.valueOf(response.getChargedPercentage()))));

                    // Sets an integer Crashlytics custom key, which is attached to later crash
                    // reports.
                    Crashlytics.setInt(CustomDimension.BATTERY.toString(), response.getChargedPercentage());

                    callback.finished(BatteryStatsTask.this);
                }
            }

            // On timeout or error the callback is still told, but appState, the UI and analytics
            // are left untouched.
            @Override
            public void timeout(int requestType, BatteryStatusResponse response) {
                if (!cancelled) {
                    callback.finished(BatteryStatsTask.this);
                }
            }

            @Override
            public void error(int requestType, BatteryStatusResponse error) {
                if (!cancelled) {
                    callback.finished(BatteryStatsTask.this);
                }
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return businessManager.appState.hasData(BatteryStatusRequest.class);
    }

    @Override
    public long getTimeout() {
        // 300000 ms is five minutes. Being nonzero, it makes hasTimeout return true.
        return 300000L;
    }
}
