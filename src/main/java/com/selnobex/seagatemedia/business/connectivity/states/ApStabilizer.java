/*
 * Drives a chain of delayed Handler messages picked by the Wi-Fi controller's AP action. A join
 * clears notifications and lists, then runs two messages: re-enable after 40 s, and check 2 s
 * later. A disconnect runs only the check, after 20 s. The check reads the device URL from the
 * BusinessManager saved by onStateChanged and ends in the connectivity state machine.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import android.os.Handler;
import android.os.Message;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

import java.util.logging.Level;

/**
 * State that handles an unstable access point. On join the current Wi-Fi is turned off
 * and after a delay the last Wi-Fi is turned on again; then the host of the connected
 * device is checked for reachability before the AP is reported as stabilized.
 */
public class ApStabilizer extends StateHandler<BusinessManager> implements Handler.Callback {
    /**
     * Message codes for handleMessage. The join path sends 0 and then 1; the disconnect path sends
     * only 1.
     */
    private final static int CMD_CURRENT_APP_DISCONNECT = 0;
    private final static int CMD_CHECK_APP_REACHNESS = 1;
    /**
     * Delays are in milliseconds. A disconnect waits 20000 before checking. A join waits 40000
     * before re-enabling Wi-Fi, then STATE_POLLING_TIME * 2 = 2000 before checking.
     */
    private final static int TIME_TO_COME_TO_APP = 20000;
    private final static int STATE_POLLING_TIME = 1000;
    private final static int TIME_TO_COME_FOR_FIRST_JOIN = 40000;
    private Handler mHandler;
    /**
     * Set on every entry into this state and read later by handleMessage, so it holds the manager
     * from the most recent entry.
     */
    private BusinessManager state;

    public ApStabilizer() {
        // Created without a Looper, so it binds to the constructing thread's Looper, and
        // handleMessage runs on that thread.
        mHandler = new Handler(this);
    }

    @Override
    public void onStateChanged(BusinessManager newState) {
        state = newState;
        switch (newState.wifiNetworkController.getApAction()) {
            case Join:
                newState.notificationCenter.stopAll();
                newState.uiStateController.showNetworkStatus(NetworkStatus.AP_UNSTABLE_JOIN);
                newState.listController.dismiss();
                WifiUtil.turnOffCurrentWifi();
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(CMD_CURRENT_APP_DISCONNECT),
                        TIME_TO_COME_FOR_FIRST_JOIN);
                break;
            case Disconnect:
                newState.uiStateController.showNetworkStatus(NetworkStatus.AP_UNSTABLE_DISCONNECT);
                newState.listController.dismiss();
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(CMD_CHECK_APP_REACHNESS),
                        TIME_TO_COME_TO_APP);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case CMD_CURRENT_APP_DISCONNECT:
                WifiUtil.turnOnLastWifi();
                mHandler.sendEmptyMessageDelayed(
                        CMD_CHECK_APP_REACHNESS,
                        STATE_POLLING_TIME * 2);
                break;
            case CMD_CHECK_APP_REACHNESS:
                String url = state.networkStateManager.getCurrentDevice().getUrl();
                WifiUtil.waitForReachableHost(url.replace("http://", ""),
                        5000, 10, new WifiUtil.HostCheckListener() {
                    @Override
                    public void onHostChecked(boolean result) {
                        // Both outcomes fire AP_STABILIZED; the result only changes the log level.
                        if (result) {
                            AppLogger.getInstance().logMessage(Level.INFO,"Network is reachable");
                            state.connectivityStateMachine.fireEvent(ConnectivityEvent.AP_STABILIZED);
                        } else {
                            AppLogger.getInstance().logMessage(Level.WARNING,"Network is NOT reachable");
                            state.connectivityStateMachine.fireEvent(ConnectivityEvent.AP_STABILIZED);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
