/*
 * Tracks the device's connectivity and battery state in one shared instance and pushes changes to
 * registered UploadControl listeners. The constructor reads the current network and battery state,
 * then starts a background HTTP probe that decides whether the internet can actually be reached.
 * After that, onConnectivityChange and the power and battery entry points update the flags. Each
 * private setter notifies listeners only when its flag changes, except setLowBattery, which
 * notifies on every call. While a connection exists but no internet has been confirmed, a
 * connectivity change schedules a one-shot re-probe after 15 seconds, at most once per 15 seconds.
 */
package com.selnobex.autoupload.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.selnobex.autoupload.callback.UploadControl;
import com.selnobex.autoupload.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {

    private static final String TAG = "a";
    private static NetworkMonitor instance = null;

    private boolean wifiConnected;
    private boolean mobileConnected;
    private boolean roaming;
    /**
     * Written from probe threads under internetLock and read from other threads, hence volatile;
     * becomes true only when a probe succeeds while connected is true.
     */
    private volatile boolean hasInternet;
    private boolean charging;
    private boolean lowBattery;
    /**
     * Result of the active-network check; volatile because setHasInternet reads it on probe
     * threads.
     */
    private volatile boolean connected;
    /**
     * Set only in readNetworkState, when mobile network info exists while connected; nothing shown
     * resets it.
     */
    private boolean networkPresent;

    private final Object internetLock = new Object();

    /**
     * Wall-clock millis of the last scheduled re-probe; it starts at 0, so the first eligible
     * connectivity change always schedules one.
     */
    private long lastCheckTime;

    private Context context;

    /**
     * Copy-on-write, so the notify loops can iterate while other threads add or remove listeners.
     */
    private CopyOnWriteArrayList<UploadControl> listeners = new CopyOnWriteArrayList<UploadControl>();

    private NetworkMonitor(Context ctx) {
        context = ctx;
        // get the initial state of the network
        readNetworkState(ctx);
        // get the initial state of battery level
        readBatteryState(ctx);
        // The probe does blocking network I/O, so it runs off the calling thread; until it
        // finishes, hasInternet stays false.
        new Thread(new Runnable() {

            @Override
            public void run() {
                setHasInternet(checkInternetConnection());
            }

        }).start();

    }

    /**
     * Synchronized so concurrent first calls create a single instance. With forceNew, a fresh
     * instance replaces the stored one, and listeners registered on the old instance stay with it.
     */
    public synchronized static NetworkMonitor getInstance(Context ctx, boolean forceNew) {
        if (instance == null || forceNew) {
            instance = new NetworkMonitor(ctx);
        }
        return instance;
    }

    /**
     * Runs once per instance and only ever sets flags to true, so every flag keeps its default
     * false when there is no active connection.
     */
    private void readNetworkState(Context context) {
        connected = this.isNetworkConnected(context);
        ConnectivityManager manager;
        NetworkInfo networkStatus;
        if (connected) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkStatus = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkStatus != null) {
                networkPresent = true;
                NetworkInfo.State s = networkStatus.getState();
                if (s == NetworkInfo.State.CONNECTED) {
                    mobileConnected = true;
                    roaming = networkStatus.isRoaming();
                }
            }
            networkStatus = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkStatus != null) {
                NetworkInfo.State s = networkStatus.getState();
                if (s == NetworkInfo.State.CONNECTED) {
                    wifiConnected = true;
                }
            }
        }
    }

    private void readBatteryState(Context ctx) {
        // A null receiver returns the current sticky battery intent without registering anything,
        // or null if none is available.
        Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // EXTRA_PLUGGED is 0 on battery and the default -1 when the extra is missing; both
            // count as not charging, and any positive plug type sets charging.
            boolean isNotCharging = plugged <= 0;
            if (!isNotCharging) {
                charging = true;
            }
            // This must follow the charging update, because updateLowBattery forces lowBattery to
            // false while charging.
            updateLowBattery(level, scale);
        }
    }

    private void updateBatteryLevel(Context ctx) {
        Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            updateLowBattery(level, scale);
        }
    }

    private void updateLowBattery(int level, int scale) {
        // Percent of full charge: level 20 on scale 100 gives 20.0. Missing extras give -1/-1 =
        // 100, which is not low. Scale 0 gives infinity or NaN, which fail the range test and
        // leave lowBattery false.
        float batteryLevel = (level / (float) scale) * 100.0f;

        // Are we charging / charged?
        // How is our battery level?
        if (!charging && batteryLevel > 0 && batteryLevel <= 25) {
            // Low means above 0 and at most 25 percent while not charging, so 25.0 is low and 25.5
            // is not.
            lowBattery = true;
        } else {
            lowBattery = false;
        }

    }

    /**
     * Only an active network in state CONNECTED counts; CONNECTING, SUSPENDED, DISCONNECTED or no
     * active network all give false.
     */
    private boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                return false;
            }
        }
        return false;
    }

    public void onConnectivityChange(Intent intent) {

        connected = this.isNetworkConnected(context);

        if (connected) {
            String action = intent.getAction();
            // Other broadcast actions stop here after connected has been refreshed, leaving the
            // per-type flags unchanged.
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            // With lastCheckTime at 10 000 ms, a change at 20 000 ms is skipped, and one at 26 000
            // ms schedules a probe for about 41 000 ms.
            if (!hasInternet && (System.currentTimeMillis() - lastCheckTime) > 15000) { // 15sec
                lastCheckTime = System.currentTimeMillis();
                Logger.log("INFO", TAG, "onConnectivityChange", "Scheduling connectivity check: " + lastCheckTime);
                Timer timer = new Timer();
                timer.schedule(new ConnectivityCheckTask(timer), 15000); // 15sec
            }

            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // The type of the network named in the broadcast decides which flag changes, not the
            // active network queried above.
            NetworkInfo nwStatus = (NetworkInfo) intent.getParcelableExtra(
                    ConnectivityManager.EXTRA_NETWORK_INFO);

            Logger.log("INFO", TAG, "onConnectivityChange",
                    nwStatus.getTypeName() + " connected:"
                            + (noConnectivity ? "NO" : "YES"));

            if (!noConnectivity) {
                if (nwStatus.getType() == ConnectivityManager.TYPE_MOBILE) {
                    setMobileConnected(true);
                    setRoaming(nwStatus.isRoaming());
                } else if (nwStatus.getType() == ConnectivityManager.TYPE_WIFI) {
                    setWifiConnected(true);
                } else {
                    // Any other network type clears both the mobile and wifi flags.
                    setMobileConnected(false);
                    setWifiConnected(false);
                }
                Logger.log("INFO", TAG, "onConnectivityChange",
                        nwStatus.getTypeName() + " has network connectivity!");
            } else {
                // On loss, only the named type's flag is cleared, and a mobile loss still updates
                // roaming from the broadcast.
                if (nwStatus.getType() == ConnectivityManager.TYPE_MOBILE) {
                    setMobileConnected(false);
                    setRoaming(nwStatus.isRoaming());
                } else if (nwStatus.getType() == ConnectivityManager.TYPE_WIFI) {
                    setWifiConnected(false);
                } else {
                    setMobileConnected(false);
                    setWifiConnected(false);
                }
                Logger.log("INFO", TAG, "onConnectivityChange",
                        nwStatus.getTypeName() + " has no network connectivity!");
            }
        } else {
            // Clearing always passes setHasInternet's guard, which blocks only true values.
            setHasInternet(false);
            setMobileConnected(false);
            setWifiConnected(false);
            Logger.log("INFO", TAG, "onConnectivityChange",
                    "The device has no network connectivity!");

        }
    }

    public void addListener(UploadControl listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadControl listener) {
        listeners.remove(listener);
    }

    public boolean isNetworkAvailable() {
        if (connected && (mobileConnected || wifiConnected))
            return true;
        else
            return false;
    }

    public boolean isOnlineWithInternet() {
        if (connected && (mobileConnected || wifiConnected) && hasInternet)
            return true;
        else
            return false;
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * internetLock keeps two probe threads from interleaving the check and the update. A true
     * result is dropped while connected is false, so a probe that finishes after a disconnect
     * cannot mark the internet as up.
     */
    private void setHasInternet(boolean has) {
        synchronized (internetLock) {
            if (has && !connected) {
                return;
            }
            // Two successive true results notify listeners only once.
            if (hasInternet != has) {
                hasInternet = has;
                for (UploadControl listener : listeners) {
                    if (listener != null) {
                        listener.setRunning(has);
                    }
                }
            }
        }
    }

    /**
     * Listeners receive code 1 with the new mobile flag; the wifi setter below uses code 2.
     */
    private void setMobileConnected(boolean mobile) {
        if (mobileConnected != mobile) {
            mobileConnected = mobile;
            for (UploadControl listener : listeners) {
                if (listener != null) {
                    listener.notifyProgress(1, mobile);
                }
            }
        }
    }

    private void setWifiConnected(boolean wifi) {
        if (wifiConnected != wifi) {
            wifiConnected = wifi;
            for (UploadControl listener : listeners) {
                if (listener != null) {
                    listener.notifyProgress(2, wifi);
                }
            }
        }
    }

    /**
     * Each change in roaming goes to every listener's setPaused.
     */
    private void setRoaming(boolean roam) {
        if (roaming != roam) {
            roaming = roam;
            for (UploadControl listener : listeners) {
                if (listener != null) {
                    listener.setPaused(roam);
                }
            }
        }
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * Charging is assigned first, so when charging stops, updateBatteryLevel recomputes lowBattery
     * with charging false; that recomputation notifies no one. Listeners then get the new charging
     * flag through setWifiOnly.
     */
    private void setCharging(boolean charged) {
        if (charging != charged) {
            charging = charged;
            if (charging == false) {
                updateBatteryLevel(context);
            }
            for (UploadControl listener : listeners) {
                if (listener != null) {
                    listener.setWifiOnly(charging);
                }
            }
        }
    }

    public void onPowerChanged(boolean charged) {
        setCharging(charged);
    }

    public void notifyLowBattery() {
        setLowBattery(true);
    }

    public void notifyBatteryRecovered() {
        setLowBattery(false);
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    /**
     * With no change check, every call notifies all listeners, even when lowBattery already had
     * that value: true calls startUpload and false calls cancel.
     */
    private void setLowBattery(boolean bLow) {
        lowBattery = bLow;
        for (UploadControl listener : listeners) {
            if (listener != null) {
                if (lowBattery)
                    listener.startUpload();
                else
                    listener.cancel();
            }
        }
    }

    public boolean isRoaming() {
        return roaming;
    }

    public boolean isNetworkPresent() {
        return networkPresent;
    }

    /**
     * Synchronized on the monitor, so the constructor's probe and timer-started probes run one at
     * a time; the caller passes the result to setHasInternet.
     */
    private synchronized boolean checkInternetConnection() {
        if (this.isUrlReachable("http://www.google.com")) {
            Logger.log("INFO", TAG, "hasInternetConnection", "Device has internet connectivity!");
            return true;
        } else {
            Logger.log("INFO", TAG, "hasInternetConnection", "Device does not have internet connectivity!");
            return false;
        }
    }

    /**
     * Only HTTP 200 counts as reachable; a redirect, any other status or an IOException gives
     * false. The connect and read timeouts are 1 s each.
     */
    private boolean isUrlReachable(String url) {
        HttpURLConnection urlConn = null;
        try {
            URL u = new URL(url);
            urlConn = (HttpURLConnection) u.openConnection();
            urlConn.setRequestProperty("User-Agent", "");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setConnectTimeout(1000);
            urlConn.setReadTimeout(1000);
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (IOException e) {
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return false;
    }

    /**
     * A one-shot delayed probe that holds its own Timer so it can stop it after firing.
     */
    private class ConnectivityCheckTask extends TimerTask {

        private final Timer timer;

        ConnectivityCheckTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // Cancelling the timer from inside its only task lets the timer's thread end after
            // this run.
            timer.cancel();
            // The blocking HTTP probe runs on a separate thread rather than on the timer thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    setHasInternet(checkInternetConnection());
                }

            }).start();
        }

    }

}
