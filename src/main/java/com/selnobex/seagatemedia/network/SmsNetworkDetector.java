/*
 * Sends a service status request to a host and reports a single OK, TIMEOUT or ERROR result to a
 * listener. pingNetwork sets isRunning and starts the request asynchronously. Whichever of the
 * three callbacks arrives first clears isRunning and forwards the result, so later callbacks for
 * that ping are dropped. stop() clears the listener and stops the request. The static helpers
 * classify a host by an address prefix and an error response by its error code.
 */
package com.selnobex.seagatemedia.network;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest2;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.data.task.HttpResponse2;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Get the current network state
 *
 */
public class SmsNetworkDetector implements ResponseListener2<ApiResponse> {

    //-- TAG
    private static final String TAG = "SmsNetworkDetector";

    //--Running
    private volatile boolean isRunning;

    //-- Ping Request
    private ServiceStatusRequest2 ping;

    //-- Listener
    private SmsNetworkDetectorListener smsNetworkDetectorListener;

    //-- Ping Timeout
    private final int SMS_PING_TIMEOUT = 20000;

    //-- Enum for possible states
    public enum ResponseState {
        OK, TIMEOUT, ERROR
    }

    /**
     * Pings the given host to check for an SMS network.
     * @param listener - Listener to receive the network results
     */
    public void pingNetwork(SmsNetworkDetectorListener listener, String host) {
        AppLogger.getInstance().log(Level.WARNING, TAG + " pingNetwork");
        smsNetworkDetectorListener = listener;

        // A null or empty host sends nothing and reports (null, null) synchronously on the
        // caller's thread.
        if (!TextUtils.isEmpty(host)) {

            isRunning = true;

            // Hosts matching hostIsSMS get a 20000 ms timeout; others use the request's own
            // default.
            if (hostIsSMS(host)) {
                ping = new ServiceStatusRequest2(host, SMS_PING_TIMEOUT);
            } else {
                ping = new ServiceStatusRequest2(host);
            }
            ping.addListener(this);
            ping.executeTaskAsync();
            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.WARNING, TAG + " pingNetwork started for host: " + host);
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, TAG + " pingNetwork null or empty host");
            if (smsNetworkDetectorListener != null) {
                smsNetworkDetectorListener.onNetworkChecked(null, null);
            }
        }
    }

    public void stop() {
        // With isRunning false, the callbacks ignore any late result.
        isRunning = false;
        smsNetworkDetectorListener = null;
        if (ping != null) {
            ping.stop();
        }
        AppLogger.getInstance().log(Level.WARNING, TAG + " pingNetwork stopped");
    }

    @Override
    public void onResponseReceived(int requestCode, ApiResponse response) {
        AppLogger.getInstance().log(Level.WARNING, TAG + " Get request for SMS device has succeeded!");
        // Only the first of the three callbacks for a ping passes this check.
        if (isRunning) {
            isRunning = false;
            notifyExternalListener(SmsNetworkDetector.ResponseState.OK, response);
        }
    }

    @Override
    public void timeout(int requestCode, ApiResponse response) {
        AppLogger.getInstance().log(Level.WARNING, TAG + " Get request for SMS device has timeout");
        if (isRunning) {
            isRunning = false;
            notifyExternalListener(SmsNetworkDetector.ResponseState.TIMEOUT, response);
        }
    }

    @Override
    public void error(int requestCode, ApiResponse response) {
        AppLogger.getInstance().log(Level.WARNING, TAG + " Get request for SMS device has error");
        if (isRunning) {
            isRunning = false;
            notifyExternalListener(SmsNetworkDetector.ResponseState.ERROR, response);
        }
    }

    private synchronized void notifyExternalListener(SmsNetworkDetector.ResponseState state, ApiResponse response) {
        if (smsNetworkDetectorListener != null) {
            smsNetworkDetectorListener.onNetworkChecked(state, response);
        }
    }

    /**
     * SERVICE_UNAVAILABLE and INTERNAL_SERVER_ERROR count as SMS; NOT_IMPLEMENTED, any other code
     * and a null code do not.
     */
    public static boolean isSmsByResponseCode(final HttpResponse2 response) {
        boolean isSms = false;
        final ErrorCode2 error = response.getErrorCode();
        if (error != null) {
            switch (error) {

                case SERVICE_UNAVAILABLE:
                case INTERNAL_SERVER_ERROR:
                    isSms = true;
                    break;

                case NOT_IMPLEMENTED:
                    isSms = false;
                    break;
            }
        }
        return isSms;
    }

    public static boolean hostIsSMS(String host) {
        boolean isSms = false;
        if (!TextUtils.isEmpty(host)) {
            // This is a substring test, so the prefix may appear anywhere in the host, not only at
            // its start.
            isSms = host.contains("172.25.0.");
        }
        return isSms;
    }

    public interface SmsNetworkDetectorListener {
        void onNetworkChecked(SmsNetworkDetector.ResponseState state, ApiResponse response);
    }
}
