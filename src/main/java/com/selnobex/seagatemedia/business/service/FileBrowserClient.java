/*
 * Asks a host whether its file browser is mobile friendly through two chained asynchronous
 * requests. FileBrowserAppConsumer first checks the app's HTTP status. Only a successful status
 * starts FileBrowserInfoConsumer, whose mobileFriendly flag goes to the caller's callback and is
 * then stored in the shared BusinessManager appState. A failed status, a failed or null info
 * response, or an exception thrown while launching either request reports false. A caller
 * therefore cannot tell a failure from a negative answer.
 */
package com.selnobex.seagatemedia.business.service;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.FileBrowserInfoResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStatusResponse;
import com.selnobex.seagatemedia.business.service.webapi.jetson.FileBrowserAppConsumer;
import com.selnobex.seagatemedia.business.service.webapi.jetson.FileBrowserInfoConsumer;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * FileBrowserClient client to be used to interact with the file browse app
 * 
 */
public class FileBrowserClient {
    /**
     * Tag attached to the warnings logged by this client.
     */
    private static final String TAG = "c";
    /**
     * Assigned only in the constructor after the emptiness check, so every request targets a
     * non-empty host.
     */
    private String hostname;

    public FileBrowserClient(final String hostname) {
        // TextUtils.isEmpty rejects both null and "", so the constructor throws for either.
        if (TextUtils.isEmpty(hostname)) {
            throw new IllegalArgumentException(
                    "Hostname cannot be null or empty");
        }

        this.hostname = hostname;
    }

    /**
     * This function ask if the device is mobile friendly
     * 
     * @param result callback notified with the result
     */
    public void checkMobileFriendly(final AsyncResult<Boolean> result) {
        // first check if the file browse is installed.
        if (!TextUtils.isEmpty(hostname)) {
            // Results arrive only through the nested callbacks; the method itself returns before
            // either request completes.
            FileBrowserAppConsumer fbAppTask = new FileBrowserAppConsumer(
                    hostname, new AsyncResult<HttpStatusResponse>() {

                        @Override
                        public void operationCompleted(
                                HttpStatusResponse response) {
                            onAppStatus(response);
                        }

                        public void onAppStatus(HttpStatusResponse response) {
                            // A non-success status ends the chain here and reports false without
                            // contacting the info endpoint.
                            if (response.completedSuccessfully()) {
                                FileBrowserInfoConsumer fbInfoTask = new FileBrowserInfoConsumer(
                                        hostname,
                                        new AsyncResult<FileBrowserInfoResponse>() {

                                            @Override
                                            public void operationCompleted(
                                                    FileBrowserInfoResponse response) {

                                                onInfoResult(response);
                                            }

                                            public void onInfoResult(
                                                    FileBrowserInfoResponse response) {
                                                // A null info response counts as not mobile
                                                // friendly, and appState is left unchanged.
                                                if (response != null) {

                                                    // The caller is notified before appState is updated,
                                                    // so code in the callback that reads appState still
                                                    // sees the previous flag.
                                                    notifyResult(
                                                            response.mobileFriendly,
                                                            result);

                                                    BusinessManager businessManager =
                                                            ServiceLocator.get(BusinessManager.class);
                                                    businessManager.appState
                                                            .setMobileFriendly(response.mobileFriendly);
                                                } else {
                                                    notifyResult(false, result);
                                                }

                                            }

                                            @Override
                                            public void operationFailed() {
                                                AppLogger
                                                        .getInstance()
                                                        .logWithTag(
                                                                TAG,
                                                                Level.WARNING,
                                                                "Failed to get file browser app.");

                                                // An info request failure is reported as false, the
                                                // same as a host that is not mobile friendly.
                                                notifyResult(false, result);

                                            }
                                        });

                                // An exception thrown while launching the info request is logged
                                // and reported as false, so the caller still receives an answer.
                                try {
                                    fbInfoTask.executeTaskAsync();

                                } catch (Exception e) {
                                    AppLogger
                                            .getInstance()
                                            .logWithTag(
                                                    TAG,
                                                    Level.WARNING,
                                                    "Failed to get file browser app info.");

                                    notifyResult(false, result);
                                }
                            } else {
                                notifyResult(false, result);
                            }
                        }

                        @Override
                        public void operationFailed() {
                            AppLogger
                                    .getInstance()
                                    .logWithTag(TAG, Level.WARNING,
                                            "Failed to get file browser app.");

                            notifyResult(false, result);
                        }

                    });

            try {
                fbAppTask.executeTaskAsync();
            } catch (Exception e) {
                // A launch failure of the first request reports false without logging, unlike the
                // info request path.
                notifyResult(false, result);
            }
        }
    }

    /**
     * A null callback is tolerated, and the result is then discarded.
     */
    private void notifyResult(boolean result, AsyncResult<Boolean> callback) {
        if (callback != null) {
            callback.operationCompleted(result);
        }
    }
}
