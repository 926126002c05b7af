/*
 * Shuts down work tied to the old device and adopts the network manager's current device as the
 * active one. It compares that device with the list controller's device and with the previously
 * active device. Only a real change finishes all open activities and turns loading off.
 * ACTIVE_DEVICE_CHANGED is posted after the new active device is stored, so whatever handles that
 * event sees the updated state.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity.ConnectionEvent;
import com.selnobex.seagatemedia.data.task.TaskManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;

import java.util.logging.Level;

/**
 * Active device changed state.
 */
public class ActiveDeviceChangedState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        AppLogger.getInstance().log(Level.INFO, "Communication state is " + getClass()
                .getSimpleName());

        context.transferManager.clear();
        context.taskScheduler.dismiss();
        context.notificationCenter.clearFileSelection();

        PingManager.reset();

        TaskManager.cancelAll();

        // Kept so that setLoading(false) at the end runs only when activities were finished.
        boolean activeDeviceChanged = false;

        Device2 device = context.networkStateManager.getCurrentDevice();
        // This is true only when both devices are CumulusDevice instances and matchesDevice
        // reports a match. For any other device type it is false and cannot suppress the change.
        boolean deviceUnchanged = (device instanceof CumulusDevice
                && context.listController.getDevice() instanceof CumulusDevice
                && ((CumulusDevice) device).matchesDevice((CumulusDevice) context
                .listController.getDevice()));

        // Open activities are finished when there is no active device or the current device is
        // not a duplicate of it, unless deviceUnchanged holds.
        if ((context.appState.getActiveDevice() == null ||
                !device.isDuplicate(context.appState.getActiveDevice()))
                && !deviceUnchanged) {
            activeDeviceChanged = true;

            ActivityStack.finishAll();
        }

        context.businessServices.getScanHelper().clear();
        // The old active device is read by the check above before it is replaced here, so these
        // steps must stay in this order.
        context.appState.setActiveDevice(device);
        context.appState.setReservedDevice(null);

        context.connectionStateMachine.postEvent(ConnectionEvent.ACTIVE_DEVICE_CHANGED);

        if (activeDeviceChanged) {
            context.uiStateController.setLoading(false);
        }
    }
}
