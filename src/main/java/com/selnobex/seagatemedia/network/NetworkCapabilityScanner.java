/*
 * Decides whether the current connection reaches an SMS device and what internet access it has,
 * then reports one NetworkCapability to a listener. determineNetworkCapabilities stops any earlier
 * scan and runs scanForCapabilities on a new main thread. That thread starts an SMS ping worker
 * and an internet check worker in parallel and joins both. The workers write their results into
 * shared fields, and the finally block combines them through isSmsNetwork and getInternetState.
 * Only the newest main thread may report or clear the shared state, and stop() silences a running
 * scan by clearing isStarted and the listener.
 */
package com.selnobex.seagatemedia.network;

import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.logging.Level;

public class NetworkCapabilityScanner {

    private static final String TAG = "NetworkCapabilityScanner";
    private static final Object LOCK = new Object();
    /**
     * Upper bound in milliseconds on how long SmsDetectionWorker polls for a ping result; at 250
     * ms per poll that is up to 60 polls.
     */
    private final long MAX_WAIT_TIME = 15000;
    /**
     * Workers of the running scan, kept so stop() can interrupt them; every access is guarded by
     * this object's monitor.
     */
    private final ArrayList<Thread> workers = new ArrayList<Thread>();
    private static NetworkCapabilityScanner instance;
    private volatile boolean isStarted;
    private NetworkCapabilityListener capabilityListener;
    /**
     * Thread running the newest scan; a scan's finally block compares the current thread against
     * it to learn whether it has been replaced.
     */
    private Thread mainWorker;

    /**
     * These result fields are written by the worker callbacks and read in the finally block after
     * both joins. resetResults() sets them to null, which isSmsNetwork and getInternetState treat
     * as no result.
     */
    private SmsNetworkDetector.ResponseState mResponseState;
    private InternetAccessDetector.WalledGardenState mWalledGardenState;
    private ApiResponse mResponse;

    private NetworkCapabilityScanner() {
    }

    /**
     * Lazily creates the single instance, checking again under LOCK so two racing first callers
     * build only one.
     */
    public static NetworkCapabilityScanner getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NetworkCapabilityScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels whatever scan is running: with isStarted false and no listener the finally block
     * reports nothing, and interrupting the workers ends their waits early.
     */
    public synchronized void stop() {
        AppLogger.getInstance().log(Level.WARNING, TAG + " stop");
        isStarted = false;
        capabilityListener = null;
        for (Thread worker : workers) {
            worker.interrupt();
        }
        if (mainWorker != null) {
            mainWorker.interrupt();
        }
        resetResults();
    }

    /**
     * Returns at once and delivers the result later on the listener, from the main worker thread.
     * Calling it again replaces the earlier scan, whose listener is dropped by stop().
     */
    public synchronized void determineNetworkCapabilities(final NetworkCapabilityListener capabilityListener, final String host) {
        stop();
        final Runnable r = new Runnable() {
            public void run() {
                scanForCapabilities(capabilityListener, host);
            }
        };
        mainWorker = new Thread(r);
        mainWorker.start();
    }

    private void scanForCapabilities(final NetworkCapabilityListener capabilityListener, final String host) {

        try {
            AppLogger.getInstance().log(Level.WARNING, TAG + " determineNetworkCapabilities");
            // Guards against a scan still marked as started when this thread begins.
            if (isStarted) {
                stop();
            }
            resetResults();

            // Assigns the caller listener
            this.capabilityListener = capabilityListener;
            isStarted = true;

            //-- Starts workers to listen for network and determine whether we are connected to the SMS
            final SmsDetectionWorker smsDetectionWorker = new SmsDetectionWorker(host, new SmsDetectionWorkerListener() {
                @Override
                public void onResponse(SmsNetworkDetector.ResponseState responseState, ApiResponse response) {
                    //-- Saves results
                    mResponseState = responseState;
                    mResponse = response;
                    AppLogger.getInstance().log(Level.WARNING, TAG + " SMS detect finished");
                }
            });

            final InternetDetectionWorker internetDetectionWorker = new InternetDetectionWorker(new InternetDetectionWorkerListener() {
                @Override
                public void onResponse(InternetAccessDetector.WalledGardenState walledGardenState) {
                    mWalledGardenState = walledGardenState;
                    AppLogger.getInstance().log(Level.WARNING, TAG + " Internet check finished");
                }
            });
            // Registers the workers before starting them, so a concurrent stop() can interrupt
            // them.
            synchronized (this) {
                workers.add(smsDetectionWorker);
                workers.add(internetDetectionWorker);
            }
            smsDetectionWorker.start();
            internetDetectionWorker.start();

            //-- Waits for all the works
            for (Thread worker : new Thread[]{smsDetectionWorker, internetDetectionWorker}) {
                // Workers that have already TERMINATED are skipped.
                if (worker.getState() != Thread.State.TERMINATED) {
                    try {
                        // An interrupt ends only this join; the loop still moves on to the next
                        // worker.
                        worker.join();
                    } catch (InterruptedException ite) {
                        AppLogger.getInstance().logWithException(Level.WARNING, TAG + " A thread bit the dust.", ite);
                    }
                }
            }
            synchronized (this) {
                // Removed under the monitor so stop() never iterates the list while it changes.
                workers.remove(smsDetectionWorker);
                workers.remove(internetDetectionWorker);
            }

        } catch (Exception e) {
            AppLogger.getInstance().logWithException(Level.SEVERE, TAG + " exception: ", e);
        } finally {
            // Runs after normal completion and after exceptions, but not after stop(), which
            // clears both conditions. A scan replaced by a newer one leaves the state to it.
            synchronized (this) {
                if (Thread.currentThread() == mainWorker) {
                    if (isStarted && this.capabilityListener != null) {
                        // A worker that never reported leaves its field null, which yields false
                        // here for SMS or INTERNET_NOT_AVAILABLE for the internet state.
                        NetworkCapability networkCapability = new NetworkCapability(isSmsNetwork(), getInternetState());
                        AppLogger.getInstance().log(Level.WARNING, TAG + " Obtained capabilities: " + networkCapability.toString());
                        this.capabilityListener.onCapabilityObtained(networkCapability);
                    }
                    isStarted = false;
                    this.capabilityListener = null;
                }
            }
        }
    }

    //-- Resets all results
    private void resetResults() {
        AppLogger.getInstance().log(Level.INFO, TAG + " resetResults");
        mWalledGardenState = null;
        mResponseState = null;
        mResponse = null;
    }

    /**
     * Maps the walled garden result through InternetAccessDetector; without a result the internet
     * counts as not available.
     */
    private InternetAvailability getInternetState() {
        InternetAvailability internetAvailability = InternetAvailability.INTERNET_NOT_AVAILABLE;
        if (mWalledGardenState != null) {
            internetAvailability = InternetAccessDetector.getInstance().getInternetAccessByWalledGardenState(mWalledGardenState);
        }
        return internetAvailability;
    }

    //-- Compute if we are in a SMS network connection
    private boolean isSmsNetwork() {
        // Combines the ping state with the walled garden state. OK always means SMS. TIMEOUT means
        // SMS only when the internet check saw REDIRECT, FAILED or TIMEOUT_EXCEPTION. ERROR defers
        // to the response error code unless the walled garden state is some other value. For
        // example, ERROR with SERVICE_UNAVAILABLE and REDIRECT gives true, while the same error
        // with any other walled garden state gives false.
        boolean isSmsNetwork;
        boolean isSmsByErrorCode;

        if (mResponseState != null) {
            AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - mResponseState: " + mResponseState);
            switch (mResponseState) {
                case OK:
                    isSmsNetwork = true;
                    break;

                case TIMEOUT:
                    if (mWalledGardenState != null) {
                        AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - state timeout - mWalledGardenState: " + mWalledGardenState);
                        switch (mWalledGardenState) {
                            case REDIRECT:
                            case FAILED:
                            case TIMEOUT_EXCEPTION:
                                isSmsNetwork = true;
                                break;

                            default:
                                isSmsNetwork = false;
                                break;
                        }
                    } else {
                        AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - state timeout - No mWalledGardenState");
                        isSmsNetwork = false;
                    }
                    break;

                case ERROR:
                    // A null response counts as not SMS; isSmsByResponseCode is consulted only
                    // when a response exists.
                    isSmsByErrorCode = mResponse != null && SmsNetworkDetector.isSmsByResponseCode(mResponse);
                    AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - isSmsByErrorCode: " + isSmsByErrorCode);
                    if (mWalledGardenState != null) {
                        AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - state error - mWalledGardenState: " + mWalledGardenState);
                        switch (mWalledGardenState) {
                            case INTERNET:
                            case REDIRECT:
                            case FAILED:
                            case TIMEOUT_EXCEPTION:
                                isSmsNetwork = isSmsByErrorCode;
                                break;

                            default:
                                isSmsNetwork = false;
                                break;
                        }
                    } else {
                        AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - state error - No mWalledGardenState");
                        // With no internet result, the error code alone decides.
                        isSmsNetwork = isSmsByErrorCode;
                    }
                    break;

                default:
                    isSmsNetwork = false;
                    break;
            }
        } else {
            // No ping result, including a scan whose SMS worker never reported, counts as not SMS.
            AppLogger.getInstance().log(Level.INFO, TAG + " isSmsNetwork - mResponseState Null");
            isSmsNetwork = false;
        }
        AppLogger.getInstance().log(Level.WARNING, TAG + " isSmsNetwork: " + isSmsNetwork);
        return isSmsNetwork;
    }

    //-- Listeners Background workers listener
    private interface SmsDetectionWorkerListener {
        void onResponse(SmsNetworkDetector.ResponseState responseState, ApiResponse response);
    }

    private interface InternetDetectionWorkerListener {
        void onResponse(InternetAccessDetector.WalledGardenState walledGardenState);
    }

    //-- Background Workers
    private class InternetDetectionWorker extends Thread {

        //-- Logging Tag
        private static final String TAG_WORKER = "InternetDetectionWorker";
        //-- Listener able to receive results from this thread
        private InternetDetectionWorkerListener listener;

        public InternetDetectionWorker(InternetDetectionWorkerListener listener) {
            this.listener = listener;
        }

        /**
         * Blocks on the shared InternetAccessDetector, then passes its state to the listener once
         * and drops the listener.
         */
        public void run() {
            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " updateInternetAccessState");
            //-- Starts the search
            InternetAccessDetector.WalledGardenState walledGardenState = InternetAccessDetector.getInstance().updateInternetAccessState(null, false);

            if (listener != null) {
                AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Notify results listener");
                listener.onResponse(walledGardenState);
            }
            listener = null;
        }

        /**
         * Also stops the shared InternetAccessDetector, so the blocking check in run() is asked to
         * end as well as the thread.
         */
        public void interrupt() {
            super.interrupt();
            InternetAccessDetector.getInstance().stop();
            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Worker interrupted");
        }
    }

    //-- Background Workers
    private class SmsDetectionWorker extends Thread {

        //-- Logging Tag
        private static final String TAG_WORKER = "SmsDetectionWorker";

        //-- Finished
        private volatile boolean finished;

        //-- Response
        private volatile SmsNetworkDetector.ResponseState responseState;
        /**
         * Holds the last result from the detector callback and is overwritten on each retry; both
         * this and responseState must be non-null for the listener to be told.
         */
        private volatile ApiResponse response;

        //-- Host
        private String host;

        //-- Wait for result
        private volatile boolean wait;

        //-- Listener able to receive results from this thread
        private SmsDetectionWorkerListener listener;

        public SmsDetectionWorker(String host, SmsDetectionWorkerListener listener) {
            this.host = host;
            this.listener = listener;
        }

        /**
         * Starts an asynchronous ping, then polls every 250 ms until a final result arrives,
         * MAX_WAIT_TIME passes or the worker is interrupted. Non-OK results for hosts matching
         * hostIsSMS are retried from the callback, after a 5000 ms pause on ERROR and at once on
         * TIMEOUT. If 15000 ms pass while retrying, the last non-OK result is what gets reported.
         */
        public void run() {

            finished = false;
            wait = true;
            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " run finished: " + finished + " wait: " + wait);
            final SmsNetworkDetector smsNetworkDetector = new SmsNetworkDetector();
            smsNetworkDetector.pingNetwork(new SmsNetworkDetector.SmsNetworkDetectorListener() {
                @Override
                public void onNetworkChecked(SmsNetworkDetector.ResponseState state, ApiResponse response) {
                    SmsDetectionWorker.this.responseState = state;
                    SmsDetectionWorker.this.response = response;
                    if (SmsDetectionWorker.this.responseState != SmsNetworkDetector.ResponseState.OK &&
                            SmsNetworkDetector.hostIsSMS(SmsDetectionWorker.this.host)) {
                        try {
                            if (SmsDetectionWorker.this.responseState == SmsNetworkDetector.ResponseState.ERROR) {
                                Thread.sleep(5000);
                            }
                            // Retries reuse this callback and the same host, so a matching host
                            // keeps being pinged while results stay non-OK.
                            smsNetworkDetector.pingNetwork(this, host);
                        } catch (InterruptedException ie) {
                            AppLogger.getInstance().logWithException(Level.INFO, TAG_WORKER + " retry exception: ", ie);
                        }
                    } else {
                        // Lets the polling loop end on its next check.
                        finished = true;
                        wait = false;
                    }
                }
            }, host);

            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Start wait for results with - finished: " + finished + " wait: " + wait);
            long timeStamp = System.currentTimeMillis();
            while (wait && ((System.currentTimeMillis() - timeStamp) < MAX_WAIT_TIME) && !finished && !isInterrupted()) {
                try {
                    // An interrupt during sleep is only logged; the loop still exits because
                    // interrupt() has already cleared wait.
                    sleep(250);
                } catch (InterruptedException e) {
                    AppLogger.getInstance().logWithException(Level.INFO, TAG_WORKER + " wait exception: ", e);
                }
            }
            finished = true;
            // Stopping the detector drops its listener, so a ping still in flight no longer
            // updates this worker.
            smsNetworkDetector.stop();
            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Stop waiting for results with - finished: " + finished + " wait: " + wait);

            // A timeout with no callback at all, or an empty-host result of (null, null), leaves a
            // field null, and then nothing is reported.
            if (listener != null && finished && responseState != null && response != null) {
                AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Notify results listener");
                listener.onResponse(responseState, response);
            }

            host = null;
            listener = null;
        }

        /**
         * Clears wait before interrupting, so the polling loop ends even if the interrupt lands
         * outside sleep.
         */
        public void interrupt() {
            wait = false;
            super.interrupt();
            AppLogger.getInstance().log(Level.INFO, TAG_WORKER + " Worker interrupted");
        }
    }

    //-- Network Listener
    public interface NetworkCapabilityListener {
        void onCapabilityObtained(NetworkCapability networkCapability);
    }
}
