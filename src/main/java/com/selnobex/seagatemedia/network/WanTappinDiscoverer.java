/*
 * Fetches agents from a remote request, turns each one into a TappinDevice, sorts them by last
 * message time (oldest first) and passes the list to the scan callback. start() begins a scan only
 * when none is running. The volatile isStarted flag is set when a request is issued. It is cleared
 * on results, on an error, on the final timeout or by stop(). A timeout issues a fresh request
 * while the flag is still set and fewer than MAX_RETRY_ON_TIMEOUT retries have been used.
 */
package com.selnobex.seagatemedia.network;

import com.selnobex.seagatemedia.business.service.discovery.ScanCallback;
import com.selnobex.seagatemedia.data.request2.AgentsRequest;
import com.selnobex.seagatemedia.data.response.TappinAgentsResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.beans.json.TappinAgent;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

public class WanTappinDiscoverer implements ScanDiscoverer {

    private AgentsRequest tappInAgentsRequest;
    /**
     * volatile so a write from one thread, such as stop(), is visible to the flag checks made in
     * the request callbacks.
     */
    private volatile boolean isStarted;
    private ScanCallback scanObserver;
    private static final int MAX_RETRY_ON_TIMEOUT = 2;
    /**
     * Compared with MAX_RETRY_ON_TIMEOUT before each retry. With the limit 2, the counts go 0 ->
     * retry, 1 -> retry, 2 -> give up, so one scan makes at most three requests.
     */
    private int timeoutRetryCount = 0;

    public WanTappinDiscoverer(ScanCallback scanObserver)
    {
        this.scanObserver = scanObserver;
    }

    private void scanTappinWAN() {
        this.isStarted = true;
        // Each call replaces the field, so stop() cancels only the most recently issued request.
        tappInAgentsRequest = new AgentsRequest();
        tappInAgentsRequest.addListener(new ResponseListener2<TappinAgentsResponse>() {
            @Override
            public void onResponseReceived(int id, TappinAgentsResponse resp) {
                List<Device2> devices = new ArrayList<>();
                AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN ----Found Tappin Agents----");
                for (TappinAgent agent : resp.getTappinAgents()) {
                    Device2 device = new TappinDevice(agent);
                    devices.add(device);
                }
                // Ascending order by getLastMessageTime, so times 30, 10, 20 arrive as 10, 20, 30.
                // The casts hold because every element was built as a TappinDevice just above.
                Collections.sort(devices, new Comparator<Device2>() {
                    @Override
                    public int compare(Device2 device2, Device2 device21) {
                        return ((TappinDevice) device2).getLastMessageTime() < ((TappinDevice) device21).getLastMessageTime() ? -1
                                : (((TappinDevice) device2).getLastMessageTime() > ((TappinDevice) device21).getLastMessageTime() ? 1 : 0);
                    }
                });
                if (scanObserver != null) {
                    scanObserver.onDevicesFound(devices);
                }

                // Cleared only after the callback returns, so a start() made from inside
                // onDevicesFound still sees a scan running and does nothing.
                isStarted = false;
            }

            @Override
            public void timeout(int id, TappinAgentsResponse resp) {
                // A stop() during the request clears isStarted, so a later timeout ends the scan
                // instead of retrying.
                if (isStarted() && timeoutRetryCount < MAX_RETRY_ON_TIMEOUT) {
                    scanTappinWAN();
                    timeoutRetryCount++;
                    AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN Get agents failed, trying again :" + timeoutRetryCount);
                } else {
                    AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN Get agents failed " + timeoutRetryCount + " times, don't retry anymore");
                    isStarted = false;
                }
            }

            @Override
            public void error(int id, TappinAgentsResponse resp) {
                AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN Get agents failed with error - don't retry anymore");
                isStarted = false;
                // The exception is logged when present; otherwise the error code is logged, and
                // nothing is logged when both are null.
                Throwable errorException = resp.getErrorException();
                if (errorException != null) {
                    AppLogger.getInstance().logMessageWithThrowable(Level.INFO, "SG_SCAN Get agents failed Exception: ", errorException);
                } else {
                    ErrorCode2 errorCode = resp.getErrorCode();
                    if (errorCode != null) {
                        AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN Get agents failed Error Code: " + errorCode);
                    }
                }
            }
        });
        // Runs in the background, so start() returns before any callback fires.
        tappInAgentsRequest.executeTaskAsync();
    }

    @Override
    public void start() {
        if (!isStarted())
            scanTappinWAN();
    }

    @Override
    public void stop() {
        this.isStarted = false;
        if (tappInAgentsRequest != null) {
            tappInAgentsRequest.stop();
        }
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }
}
