/*
 * Startup step that reads the device's Wi-Fi SSID into the app state and uses it to label the
 * connected device. A UPnP device takes the SSID as its id; a Cumulus device takes it as its name.
 * Success, timeout and error each call the callback when not cancelled, and none of them sets
 * completed or running. isRequired leaves the step out when the request is unsupported or when the
 * firmware manager's NAS check returns true.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.ServerConfigRequest;
import com.selnobex.seagatemedia.data.response.WifiSsidResponse;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

public class ServerConfigTask extends StartupTask {

    public ServerConfigTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {

        task = new ServerConfigRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (WifiSsidResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (WifiSsidResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (WifiSsidResponse) response);
            }

            public void handleSuccess(int desiredArgument, WifiSsidResponse response) {
                if (!cancelled) {
                    // The SSID is stored first and then read back from app state, so the device
                    // gets exactly the stored value.
                    businessManager.appState.setWifiSsid(response.getSsid());

                    // The null test and instanceof decide which setter runs. A null connected
                    // device, or one of any other type, is left unchanged.
                    if (businessManager.appState.getConnectedDevice() != null
                            && businessManager.appState.getConnectedDevice() instanceof com.selnobex.seagatemedia.uicommon.args.UPnPDevice) {
                        UPnPDevice device = (UPnPDevice) businessManager.appState.getConnectedDevice();
                        device.setId(businessManager.appState.getWifiSsid());
                    } else if (businessManager.appState.getConnectedDevice() != null
                            && businessManager.appState.getConnectedDevice() instanceof com.selnobex.seagatemedia.uicommon.args.CumulusDevice) {
                        CumulusDevice cumulusDevice = (CumulusDevice) businessManager.appState.getConnectedDevice();
                        cumulusDevice.setName(businessManager.appState.getWifiSsid());
                    }

                    // Reported finished without setting completed.
                    callback.finished(ServerConfigTask.this);
                }
            }

            // Timeout and error only report finished and leave the stored SSID as it was.
            public void handleTimeout(int desiredArgument, WifiSsidResponse response) {
                if (!cancelled) {
                    callback.finished(ServerConfigTask.this);
                }
            }

            public void handleError(int desiredArgument, WifiSsidResponse response) {
                if (!cancelled) {
                    callback.finished(ServerConfigTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Both conditions must hold: the request must be supported, and
        // FirmwareManager.isSeagateNas() must return false.
        return businessManager.appState.isRequestSupported(ServerConfigRequest.class)
                && !FirmwareManager.isSeagateNas();
    }
}
