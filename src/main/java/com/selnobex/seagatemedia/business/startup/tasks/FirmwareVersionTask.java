/*
 * Startup step that runs two independent web API calls against the connected device's address. The
 * first chain checks the supported API versions. If the backup-status minimum version is
 * supported, it queries capabilities and may register a ServiceVersion for that capability. The
 * second call fetches device info and pulls the firmware version out of its soft_version element.
 * Only the versions/capabilities chain reaches markCompleted, so completion depends on it alone.
 * The device-info result arrives on its own and never calls the callback. With no usable address,
 * the step completes at once.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStringResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiCapabilities;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiVersions;
import com.selnobex.seagatemedia.business.service.webapi.jetson.BackupStatusWepApiConsumer;
import com.selnobex.seagatemedia.business.service.webapi.jetson.CapabilitiesWebApiConsumer;
import com.selnobex.seagatemedia.business.service.webapi.jetson.DevInfoWebApiConsumer;
import com.selnobex.seagatemedia.business.service.webapi.jetson.VersionsWebApiConsumer;
import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.logging.Level;

public class FirmwareVersionTask extends StartupTask {

    /**
     * Tag attached to every log entry this task writes.
     */
    private final String logTag = FirmwareVersionTask.class.getSimpleName();

    public FirmwareVersionTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // running is set before any check. Each exit path of the versions chain clears it through
        // markCompleted.
        running = true;

        // The capability name and address are final so the anonymous callbacks below can capture
        // them.
        final String capability = BackupStatusWepApiConsumer.getAssociatedCapability();
        // The connected device's address with its HTTP prefix removed; both consumers are built
        // with this value.
        final String ipAddress = MediaUtils2.stripHttpPrefix(businessManager.appState.getConnectedDevice().getAddress());

        if (ipAddress != null) {
            final VersionsWebApiConsumer versionsConsumer = new VersionsWebApiConsumer(ipAddress, new AsyncResult() {
                @Override
                public void operationCompleted(Object result) {
                    handleVersions((WebApiVersions) result);
                }

                public void handleVersions(WebApiVersions response) {
                    // The same minimum version is used three ways: to test the versions response,
                    // as the version for the capabilities query, and as both bounds of the stored
                    // ServiceVersion.
                    final float minApiVersion = BackupStatusWepApiConsumer.getMinApiVersion();
                    // A missing response or an unsupported version ends the step without a
                    // capabilities request.
                    if (response == null || !response.isVersionSupported(minApiVersion)) {
                        markCompleted(callback);
                        return;
                    }

                    CapabilitiesWebApiConsumer capabilitiesConsumer = new CapabilitiesWebApiConsumer(ipAddress,
                            minApiVersion, new AsyncResult() {
                        @Override
                        public void operationCompleted(Object result) {
                            handleCapabilities((WebApiCapabilities) result);
                        }

                        public void handleCapabilities(WebApiCapabilities response) {
                            // The entry is added only when the capability is reported and not
                            // already present, so repeated runs do not store a second
                            // ServiceVersion for it.
                            if (response != null
                                    && response.isCapabilitySupported(capability)
                                    && !businessManager.appState.hasServiceVersion(capability)) {
                                final ServiceVersion serviceVersion = new ServiceVersion(capability, minApiVersion, minApiVersion);
                                businessManager.appState.addServiceVersion(serviceVersion);
                            }
                            // The step completes whether or not a service version was added.
                            markCompleted(callback);
                        }

                        @Override
                        public void operationFailed() {
                            // A failed capabilities call still completes the step, so startup does
                            // not wait on it.
                            AppLogger.getInstance().logTagged(logTag, Level.WARNING, "CapabilitiesWebApiConsumer : failed");
                            markCompleted(callback);
                        }
                    });

                    // If starting the capabilities request throws, the exception is logged and the
                    // step completes instead of being left running.
                    try {
                        capabilitiesConsumer.executeTaskAsync();
                    } catch (Exception e) {
                        AppLogger.getInstance().logWithPrefix(logTag, Level.WARNING, e.getMessage(), e);
                        markCompleted(callback);
                    }
                }

                @Override
                public void operationFailed() {
                    AppLogger.getInstance().logTagged(logTag, Level.WARNING, "VersionsWebApiConsumer : failed");
                    // A failed versions call completes the step without a capabilities check.
                    markCompleted(callback);
                }
            });

            final DevInfoWebApiConsumer devInfoConsumer = new DevInfoWebApiConsumer(ipAddress, new AsyncResult() {
                @Override
                public void operationCompleted(Object result) {
                    handleDevInfo((HttpStringResponse) result);
                }

                public void handleDevInfo(HttpStringResponse response) {
                    // An unsuccessful or empty reply returns quietly, leaving the stored firmware
                    // version unchanged. This callback never affects completion.
                    if (!response.completedSuccessfully() || TextUtils.isEmpty(response.getResponsePhrase())) {
                        return;
                    }

                    // The raw reply is logged only when AppLogger.isLoggingBlocked() returns true.
                    if (AppLogger.isLoggingBlocked()) {
                        AppLogger.getInstance().logTagged(logTag, Level.INFO,
                                response.getResponsePhrase());
                    }

                    // The firmware version is read from the <soft_version> element of the device info
                    String[] pieces = response.getResponsePhrase().split("<soft_version>");
                    // Example: for "<a><soft_version>1.2</soft_version></a>", the first split
                    // gives ["<a>", "1.2</soft_version></a>"] and the second gives ["1.2",
                    // "</a>"], so the result is "1.2". If the opening tag is absent, the first
                    // split returns one piece and nothing is stored.
                    if (pieces.length >= 2) {
                        pieces = pieces[1].split("</soft_version>");
                        if (pieces.length > 0) {
                            String result = pieces[0];
                            // The same string is stored in app state and then handed to
                            // FirmwareManager, both to set the version and to report it.
                            businessManager.appState.setFirmwareVersion(result);
                            if (AppLogger.isLoggingBlocked()) {
                                AppLogger.getInstance().logTagged(logTag, Level.WARNING,
                                        "DevInfoWebApiConsumer : Cumulus FW Ver: " + (result != null ? result : "not found"));
                            }
                            FirmwareManager.setVersion(result);
                            FirmwareManager.reportFirmware(result);
                        }
                    }
                }

                @Override
                public void operationFailed() {
                    // A device-info failure is only logged; completion depends on the versions
                    // chain alone.
                    AppLogger.getInstance().logTagged(logTag, Level.WARNING, "DevInfoWebApiConsumer : failed to get device information!");
                }
            });

            // The versions request starts first. If starting it throws, the device-info request is
            // never started and the step completes.
            try {
                versionsConsumer.executeTaskAsync();
                devInfoConsumer.executeTaskAsync();

            } catch (Exception e) {
                AppLogger.getInstance().logWithPrefix(logTag, Level.WARNING, e.getMessage(), e);
                markCompleted(callback);
            }

        } else {
            // With no address, the step completes without sending either request.
            markCompleted(callback);
        }
    }

    /**
     * Clears running, sets completed and then calls finished, in that order, so the callback sees
     * the final flags.
     */
    private void markCompleted(TaskCallback callback) {
        running = false;
        completed = true;
        callback.finished(this);
    }

    @Override
    public boolean isRequired() {
        // Always required, so execute is always called for this step.
        return true;
    }

}
