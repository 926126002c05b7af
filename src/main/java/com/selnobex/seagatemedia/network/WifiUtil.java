/*
 * Static helpers for Wi-Fi. They hold a non-reference-counted full Wi-Fi lock while the network
 * type is WiFi. They save the current network's configuration when switching Wi-Fi off and
 * reconnect to it when switching it back on. They probe host reachability on background threads
 * and report the result through HostCheckListener. They also detect mobile data being active while
 * Wi-Fi is associated. turnOffCurrentWifi stores the configuration in a static field that
 * turnOnLastWifi reads later, so reconnection only happens when that call came first.
 */
package com.selnobex.seagatemedia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;

public class WifiUtil
{
    /**
     * Created lazily on the first lockWifi() on WiFi and reused afterwards; releaseWifi() frees it
     * but never discards it.
     */
    private static WifiManager.WifiLock wifiLock;
    /**
     * Written by turnOffCurrentWifi() and read by turnOnLastWifi() to pick the network to
     * reconnect to.
     */
    private static WifiConfiguration savedWiFiConfig;

    public static void lockWifi()
    {
        // On any other network type the call does nothing, so no lock is held off Wi-Fi.
        if (ServiceLocator.get(BusinessManager.class).networkMonitor.getNetworkType() == NetworkType.WiFi)
        {
            if (wifiLock == null)
            {
                final WifiManager wifi = (WifiManager) (ServiceLocator.get(SMApplication.class)).getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_lock");
                // Not reference counted, so several acquire() calls are undone by a single
                // release().
                wifiLock.setReferenceCounted(false);
                AppLogger.getInstance().logMessage(Level.WARNING, "Acquire Wifi lock for the first time ever");
                wifiLock.acquire();
            }
            else
            {
                AppLogger.getInstance().logMessage(Level.WARNING, "Trying to acquire Wifi lock if not held yet");
                if (!wifiLock.isHeld())
                {
                    AppLogger.getInstance().logMessage(Level.WARNING, "Acquire Wifi lock on consecutive calls");
                    wifiLock.setReferenceCounted(false);
                    wifiLock.acquire();
                }
            }
        }
    }

    public static void releaseWifi()
    {
        // A no-op if lockWifi() never created the lock or it is already released.
        if (wifiLock != null && wifiLock.isHeld())
        {
            AppLogger.getInstance().logMessage(Level.WARNING, "Wifi lock released");
            wifiLock.release();
        }
    }

    /**
     * The work runs on a new thread because restoring the network sleeps in a polling loop.
     */
    public static void turnOnLastWifi()
    {
        // WiFi is turned on in a separate thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AppLogger.getInstance().logMessage(Level.WARNING, "WIFI turnOnLastWifi() called");

                final WifiManager wifi = (WifiManager) (ServiceLocator.get(SMApplication.class)).getSystemService(Context.WIFI_SERVICE);

                // Try to turn On WIFI
                if (!wifi.isWifiEnabled()) {
                    // The saved network is restored only when this call itself turns Wi-Fi on; if
                    // Wi-Fi was already on, the saved configuration is not used.
                    if (wifi.setWifiEnabled(true)) {
                        AppLogger.getInstance().logMessage(Level.INFO, "Info: WIFI enabled !!");

                        if (savedWiFiConfig != null) {
                            AppLogger.getInstance().logMessage(Level.INFO, "Trying to restore WiFi from previously saved config");
                            // The network is added first and then looked up by SSID in the
                            // configured list to get the networkId that enableNetwork needs.
                            wifi.addNetwork(savedWiFiConfig);


                            boolean success = false;
                            List<WifiConfiguration> list;

                            // Wait until list of configured networks is ready!
                            do
                            {
                                // Polls every 500 ms and leaves the loop only once the list is
                                // non-null; an interrupt is printed and polling continues.
                                list = wifi.getConfiguredNetworks();
                                try
                                {
                                    // Sleep for 500ms
                                    Thread.sleep(500);
                                    AppLogger.getInstance().logMessage(Level.WARNING, "getConfiguredNetworks() not ready yet, waiting 500ms...");
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            } while (list == null);

                            for (WifiConfiguration i : list)
                            {
                                // Both SSIDs come from WifiConfiguration objects, so they are
                                // compared in the same quoted form.
                                if (i.SSID != null && i.SSID.equals(savedWiFiConfig.SSID))
                                {
                                    wifi.enableNetwork(i.networkId, true);
                                    // success stays false when no configured network matches the
                                    // saved SSID, which leads to the warning below.
                                    success = wifi.reconnect();
                                    break;
                                }
                            }

                            if (!success)
                                AppLogger.getInstance().logMessage(Level.WARNING, "COULD NOT RECONNECT ");
                        }
                    }
                } else {
                    AppLogger.getInstance().logMessage(Level.INFO, "WiFi is already enabled !!");
                }


            } // run()
        }).start();
    }


    public static void turnOffCurrentWifi()
    {
        AppLogger.getInstance().logMessage(Level.WARNING, "Info: turnOffCurrentWifi() called");

        final WifiManager wifi = (WifiManager) (ServiceLocator.get(SMApplication.class)).getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled())
        {
            // Without connection info the method returns early, leaving Wi-Fi enabled and the
            // saved configuration unchanged.
            WifiInfo connectionInfo =  wifi.getConnectionInfo();
            if (connectionInfo == null)
                return;

            // Save current WiFi network configuration
            savedWiFiConfig = null;
            List<WifiConfiguration> list = wifi.getConfiguredNetworks();
            if (list != null)
            for (WifiConfiguration i : list)
            {
                // Configured SSIDs are stored in quotes. The live SSID is unquoted and then
                // re-quoted so both sides match, e.g. "\"Home\"" -> Home -> "\"Home\"".
                if (i.SSID != null && connectionInfo != null && connectionInfo.getSSID() != null && i.SSID.equals("\"" + removeQuotationsInCurrentSSIDForJellyBean(connectionInfo.getSSID()) + "\""))
                {
                    AppLogger.getInstance().logMessage(Level.INFO, "Info: Saving NET Config: ");
                    savedWiFiConfig = i;
                    break;
                }
            }

            if (savedWiFiConfig == null)
                AppLogger.getInstance().logMessage(Level.WARNING, "No WiFi configuration was saved for SSID: ");


            AppLogger.getInstance().logMessage(Level.INFO, "Info: Disabling WiFi...");
            // Wi-Fi is switched off even when no matching configuration was saved.
            wifi.setWifiEnabled(false);
        }
    }


    /**
     * Strips one surrounding pair of double quotes only on API 16 and later, e.g. "\"Cafe\""
     * becomes Cafe. Null or unquoted input and any input on older APIs come back unchanged.
     */
    public static String removeQuotationsInCurrentSSIDForJellyBean(String s)
    {
        if (s != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && s.startsWith("\"") && s.endsWith("\""))
            s = s.substring(1, s.length() - 1);

        return s;
    }

    public interface HostCheckListener
    {
        void onHostChecked(boolean pinged);
    }

    /**
     * The listener is called once, on the new thread and not the caller's. An unresolvable name or
     * an I/O error reports false.
     */
    public static void checkIfHostReachable(final String ipAddress, final int timeoutMs, final HostCheckListener listener)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InetAddress inetAddress = InetAddress.getByName(ipAddress);
                    listener.onHostChecked(inetAddress.isReachable(timeoutMs));
                }
                catch (UnknownHostException ex)
                {
                    listener.onHostChecked(false);
                }
                catch (IOException e1)
                {
                    listener.onHostChecked(false);
                }
            }
        })
        {

        }.start();
    }

    /**
     * Blocking form used by waitForReachableHost; it waits up to timeoutMs and maps every lookup
     * or I/O failure to false.
     */
    private static boolean isReachable(String ipAddress, int timeoutMs)
    {
        try
        {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            boolean reachable = inetAddress.isReachable(timeoutMs);
            return reachable;
        }
        catch (UnknownHostException ex)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The listener is called exactly once. It gets true on the first successful probe, false if
     * the thread is interrupted during a sleep, and false after maxCheckCount failed probes (at
     * once when maxCheckCount is 0 or less). A failed probe is followed by a 2 s sleep, so with 3
     * checks of 1000 ms each an unreachable host is reported after up to about 9 s.
     */
    public static void waitForReachableHost(final String ipAddress, final int timeoutMs, final int maxCheckCount, final HostCheckListener listener)
    {
        new Thread(new Runnable()
        {
            // State lives in the Runnable, so each call keeps its own count and stop flag.
            int checkCount = 0;
            boolean checkHost = true;

            @Override
            public void run()
            {
                while (checkHost)
                {
                    if (checkCount < maxCheckCount)
                    {
                        // Try to reach host
                        if (isReachable(ipAddress, timeoutMs))
                        {
                            // Host is reachable
                            listener.onHostChecked(true);
                            checkHost = false;
                        }
                        else
                        {
                            // Host is not reachable yet
                            // Sleep for 2 sec. before the next try
                            try
                            {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e)
                            {
                                // Thread has been interrupted
                                listener.onHostChecked(false);
                                checkHost = false;
                            }
                        }
                        checkCount++;
                    }
                    else
                    {
                        checkHost = false;
                        // Host stayed unreachable for all checks
                        listener.onHostChecked(false);
                    }
                } // while(checkHost)
            }
        })
        {

        }.start();
    }

    /**
     * Returns true only when the active network is mobile while Wi-Fi is enabled, the supplicant
     * state is COMPLETED and Wi-Fi has a nonzero IP. A zero IP means no address has been assigned
     * yet. No active network returns false.
     */
    public static boolean isMobileAndWifiActive(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != info && null != wifiManager)
        {
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiIP = 0;
            if (wifiInfo != null)
            {
                wifiIP = wifiInfo.getIpAddress();
            }
            SupplicantState wifiSupplicant = null;
            if (wifiInfo != null)
            {
                wifiSupplicant = wifiInfo.getSupplicantState();
            }
            if (ConnectivityManager.TYPE_MOBILE == info.getType() && wifiManager.isWifiEnabled() && (wifiSupplicant == SupplicantState.COMPLETED) && wifiIP != 0)
            {
                AppLogger.getInstance().logMessage(Level.WARNING, "We have an active Mobile Data and WiFi turned ON at the same time");
                return true;
            }
        }
        return false;
    }
}
