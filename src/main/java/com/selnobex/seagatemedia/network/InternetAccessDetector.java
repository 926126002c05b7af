/*
 * Singleton that decides whether the network reaches the internet by requesting one fixed HTTPS
 * status URL. checkWalledGardenConnection opens a connection with redirects disabled and 5-second
 * timeouts, then maps the response code to a WalledGardenState. On a redirect it either reads the
 * code again or follows the Location once when it stays on the same host.
 * updateInternetAccessState turns that state into InternetAvailability, stores it in the network
 * state manager unless forced, and notifies the listener. The open connection and the running flag
 * are shared state, read and written inside synchronized instance methods.
 */
package com.selnobex.seagatemedia.network;

import android.net.Uri;
import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

public class InternetAccessDetector {

    private static final String TAG = "InternetAccessDetector";

    /**
     * This monitor guards only the lazy creation in getInstance.
     */
    private static final Object LOCK = new Object();
    private static InternetAccessDetector instance = null;

    private final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 5000; // Timeout for walled garden check

    /**
     * This is true while a check is in progress and is cleared in the finally block of
     * checkWalledGardenConnection.
     */
    private volatile boolean isRunning = false;

    /**
     * At most one connection is held, because tryToConnect disconnects the previous one before
     * opening another.
     */
    private HttpURLConnection urlConnection = null;

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both passed the outer one from each creating an instance.
     */
    public static InternetAccessDetector getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InternetAccessDetector();
                }
            }
        }
        return instance;
    }

    private InternetAccessDetector() {}

    /**
     * isRunning is reset only when a connection was open, and the stop message is logged in both
     * cases.
     */
    public synchronized void stop() {
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, TAG + " Contoso Internet Access onStop exception: ", e);
            } finally {
                isRunning = false;
                urlConnection = null;
            }
        }
        AppLogger.getInstance().log(Level.INFO, TAG + " stop");

    }
    /**
     * The probe runs on the calling thread and blocks until it finishes, up to the connect and
     * read timeouts for each request. With isForceInternetOnly set, the shared network state is
     * left untouched, but the listener is still notified and the raw state is returned.
     */
    public synchronized WalledGardenState updateInternetAccessState( final InternetAccessListener listener, boolean isForceInternetOnly) {
        AppLogger.getInstance().log(Level.WARNING, TAG + " updateInternetAccessState");
        WalledGardenState state = checkWalledGardenConnection();
        InternetAvailability availability = getInternetAccessByWalledGardenState(state);
        AppLogger.getInstance().log(Level.WARNING, TAG + " Contoso Walled Garden: INTERNET state: " + availability);
        if (!isForceInternetOnly) {
            ServiceLocator.get(BusinessManager.class).networkStateManager.setInternetAvailability(availability);
        }

        if (listener != null) {
            listener.onInternetVerified(availability);
        }
        return state;
    }

    public InternetAvailability getInternetAccessByWalledGardenState(final WalledGardenState state) {
        // Only INTERNET maps to INTERNET_AVAILABLE; every other state keeps this default, and
        // UNDETERMINED is never returned here.
        InternetAvailability availability = InternetAvailability.INTERNET_NOT_AVAILABLE;

        switch (state) {
            case INTERNET:
                availability = InternetAvailability.INTERNET_AVAILABLE;
                break;
            case TIMEOUT_EXCEPTION:
            case OTHER_EXCEPTIONS:
            case REDIRECT:
            case FAILED:
                break;
            default:
                break;
        }
        return availability;
    }

    public synchronized WalledGardenState checkWalledGardenConnection() {
        // A leftover running flag makes the old connection get dropped before the new probe
        // starts.
        if (isRunning) {
            stop();
            AppLogger.getInstance().log(Level.WARNING, TAG + " Contoso Walled garden stopped existing check");
        }
        isRunning = true;
        WalledGardenState result = WalledGardenState.FAILED;

        try {
            tryToConnect("https://connectivity.example/support/software/status.xml");
            AppLogger.getInstance().log(Level.WARNING, TAG + " Contoso Walled garden check response code: " + urlConnection.getResponseCode());
            // HttpURLConnection caches the response code, so the repeated getResponseCode calls
            // below re-read the same value unless tryToConnect has replaced the connection.
            result = getWalledGardenState(urlConnection.getResponseCode());
            if (result == WalledGardenState.REDIRECT) {
                final String newUrlString = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(newUrlString)) {
                    BusinessManager manager = ServiceLocator.get(BusinessManager.class);
                    if (manager.networkStateManager.isDirectConnection()) {

                        String[] ips = newUrlString.split("://")[1].split("\\.");
                        if (ips.length == 4) {
                            result = getWalledGardenState(urlConnection.getResponseCode());
                        }
                    } else {
                        // Only follow redirects that stay on the check host
                        if ("https://connectivity.example/support/software/status.xml".split("/")[2].equalsIgnoreCase(Uri.parse(newUrlString).getHost())) {
                            // Splitting the check URL on slashes puts its host at index 2, and
                            // only a redirect to that host is requested. The new connection then
                            // supplies the code read on the next line; otherwise the original 30x
                            // is read again and the result stays REDIRECT.
                            tryToConnect(newUrlString);
                        }
                        result = getWalledGardenState(urlConnection.getResponseCode());
                    }
                } else {
                    // An empty Location header leaves the result as REDIRECT.
                    result = getWalledGardenState(urlConnection.getResponseCode());
                }
            }
        } catch (Exception e) {
            // A timeout or a 4xx or 5xx status ends here, because getInputStream throws for error
            // codes. These cases become OTHER_EXCEPTIONS rather than FAILED.
            AppLogger.getInstance().log(Level.WARNING, TAG + " Contoso Walled garden check - probably not a portal: exception ");
            AppLogger.getInstance().log(Level.INFO, TAG + " Contoso Walled garden check exception: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            result = WalledGardenState.OTHER_EXCEPTIONS;
        } finally {
            // Each check releases its connection and clears the flag, so the next one starts
            // fresh.
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
            isRunning = false;
        }
        AppLogger.getInstance().log(Level.WARNING, TAG + " Contoso Walled garden request result: " + result);
        return result;
    }

    private void tryToConnect(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        urlConnection = (HttpURLConnection) url.openConnection();
        // Redirects are turned off so that a 301, 302 or 307 reaches getWalledGardenState as its
        // own code instead of being followed silently.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
        urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
        // Caching is disabled so that an earlier stored response cannot stand in for a live one.
        urlConnection.setUseCaches(false);

        // forces the request to be sent; throws IOException on failure
        urlConnection.getInputStream().close();
    }

    /**
     * Returns the {@link WalledGardenState} associated with the response code.
     */
    private WalledGardenState getWalledGardenState(int responseCode) {
        // 200 gives INTERNET; 301, 302 and 307 give REDIRECT; any other code, such as 204 or 308,
        // gives FAILED.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                return WalledGardenState.INTERNET;
            case HttpURLConnection.HTTP_MOVED_PERM: // fall through
            case HttpURLConnection.HTTP_MOVED_TEMP: // fall through
            case 307:
                return WalledGardenState.REDIRECT;
        }
        return WalledGardenState.FAILED;
    }

    /**
     * Defines the possible states when checking a wifi hot spot
     * for an associated walled garden.
     */
    public enum WalledGardenState {
        /**
         * No redirection has been detected.
         */
        INTERNET,

        /**
         * The URL has been redirected.
         */
        REDIRECT,

        /**
         * The response was neither a success nor a redirect.
         */
        FAILED,

        TIMEOUT_EXCEPTION,

        /**
         * We got other exception
         */
        OTHER_EXCEPTIONS
    }

    /**
     * Called once per updateInternetAccessState, after the availability is decided.
     */
    public interface InternetAccessListener {
        void onInternetVerified(final InternetAvailability available);
    }
}
