/*
 * Once dependencies are complete and appState has data for WifiChannelsTask, requests Wi-Fi
 * channel information and stores the channel in appState. Unlike DeviceInfoTask and
 * ApTransitionTask, timeout and error here also set completed and report to the callback, so
 * dependents can proceed even when no channel was read. A cancelled task reports nothing.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request2.WifiChannelsTask;
import com.selnobex.seagatemedia.data.response.ChannelResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Reads the Wi-Fi channel into appState. It logs at INFO level, unlike the other tasks.
 */
public class SettingsTask extends StartupTask {
    public SettingsTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without sending anything or calling the callback.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.INFO, "------skipping---not all dependencies completed for " + getClass().getSimpleName());
            return;
        }

        if (!isRequired()) {
            AppLogger.getInstance().log(Level.INFO, "------" + getClass().getSimpleName() + " NOT required marking as completed");
            // A task that is not required counts as completed, so tasks depending on it pass their
            // dependency check.
            completed = true;
            running = false;
            callback.finished(this);
            return;
        }

        AppLogger.getInstance().log(Level.INFO, "--------Starting " + getClass().getSimpleName());
        running = true;
        task = new WifiChannelsTask();
        task.addListener(new ResponseListener2<ChannelResponse>() {
            @Override
            public void onResponseReceived(int requestType, ChannelResponse response) {
                if (!cancelled) {
                    // The channel is written only on a successful reply. On timeout or error
                    // appState keeps its earlier channel.
                    businessManager.appState.setChannel(response.getChannel());
                    running = false;
                    completed = true;
                    callback.finished(SettingsTask.this);
                }
            }

            @Override
            public void timeout(int requestType, ChannelResponse response) {
                if (!cancelled) {
                    running = false;
                    completed = true;
                    callback.finished(SettingsTask.this);
                }
            }

            @Override
            public void error(int requestType, ChannelResponse error) {
                if (!cancelled) {
                    running = false;
                    completed = true;
                    callback.finished(SettingsTask.this);
                }
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return businessManager.appState.hasData(WifiChannelsTask.class);
    }
}
