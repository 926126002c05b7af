/*
 * Fetches connection data for the pending remote device through WAN discovery on a background
 * thread, then posts CONNECTION_DATA_OBTAINED or CONNECTION_DATA_NOT_AVAILABLE. Any open discovery
 * session is disconnected first, then discovery is started and asked to connect the pending
 * device. Each outcome is reported to Google Analytics and Crashlytics Answers, and on success the
 * returned data is copied into the pending device. Every event is posted only while the machine is
 * still in OBTAIN_REMOTE_CONNECTION, so a result that arrives after the machine has moved on is
 * dropped.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * This state obtains the connection data for the pending remote ( Cumulus ) device.
 */
public class ObtainConnectionDataState extends StateHandler<BusinessManager> {

    /**
     * Read on the calling thread in apply and then used from the background thread. It is cast to
     * CumulusDevice without a check, so any other kind fails inside the try block and is handled
     * as not available.
     */
    private Device2 pendingDevice;

    @Override
    public void apply(final BusinessManager context) {
        pendingDevice = context.networkStateManager.getPendingDevice();
        AppLogger.getInstance().logMessage(Level.INFO, "Obtain connection data for New Active device [" + pendingDevice + "]");
        new ResponsibleRoofThread() {
            @Override
            public void safeRun() {
                WanJniDiscovery discovery = WanJniDiscovery.getInstance();
                // A failed disconnect is only logged, so the connect attempt still goes ahead.
                try {
                    if (discovery.isConnected()) {
                        discovery.disconnect();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logWithThrowable(Level.WARNING, "WanJniDiscovery Obtain connection data - disconnect fail", e);
                }
                try {
                    discovery.start();
                    CumulusDevice connected = discovery.connect((CumulusDevice)pendingDevice);
                    if (context.connectivityStateMachine.getCurrentState() == ConnectivityState.OBTAIN_REMOTE_CONNECTION) {
                        // A null result, an offline device or a missing URL all count as a failed
                        // reconnect.
                        if (connected == null || !connected.isOnline() || connected.getUrl() == null) {
                            TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);
                            trackerHolder.getPrimaryTracker().send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Reconnect").setLabel("Failed").build());
                            AppLogger.getInstance().logMessage(Level.WARNING, "UI - Fail");
                            Answers.getInstance().logCustom(new CustomEvent("User Interaction").putCustomAttribute("Reconnect", "Failed"));
                            context.connectivityStateMachine.postEvent(ConnectivityEvent.CONNECTION_DATA_NOT_AVAILABLE);
                        } else {
                            TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);
                            trackerHolder.getPrimaryTracker().send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Reconnect").setLabel("Success").build());
                            AppLogger.getInstance().logMessage(Level.WARNING, "UI - Reconnect");
                            Answers.getInstance().logCustom(new CustomEvent("User Interaction").putCustomAttribute("Reconnect", "Success"));
                            ((CumulusDevice) pendingDevice).copyFrom(connected);
                            context.networkStateManager.setPendingDevice(pendingDevice);

                            context.connectivityStateMachine.postEvent(ConnectivityEvent.CONNECTION_DATA_OBTAINED);
                        }
                    }
                } catch (final Exception e) {
                    AppLogger.getInstance().logWithThrowable(Level.WARNING, "WanJniDiscovery Obtain connection data - fail", e);
                    if (context.connectivityStateMachine.getCurrentState() == ConnectivityState.OBTAIN_REMOTE_CONNECTION) {
                        context.connectivityStateMachine.postEvent(ConnectivityEvent.CONNECTION_DATA_NOT_AVAILABLE);
                    }
                }
            }
        }.start();

    }

}
