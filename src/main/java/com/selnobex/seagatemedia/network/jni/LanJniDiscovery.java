/*
 * Keeps one LAN discovery client that drives the discovery manager supplied by BaseJniDiscovery
 * and turns its Device events into UPnPDevice objects for a ScanCallback. start() runs the base
 * start, restarts network discovery (recording the time) and registers this object as a discovery
 * client, so the device and host callbacks below begin to arrive. Each device callback converts
 * the Device with toUPnPDevice and, when an observer is set and conversion succeeds, forwards it
 * as found or lost. getScanDuration reads the timestamp written by restartNetworkDiscovery to size
 * the next scan.
 */
package com.selnobex.seagatemedia.network.jni;

import android.text.TextUtils;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.service.discovery.ScanCallback;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ScanDiscoverer;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.lanladex.roof.discovery.Device;
import com.lanladex.roof.discovery.DiscoveryManager;
import com.lanladex.roof.discovery.EDeviceType;
import com.lanladex.roof.discovery.Host;
import com.lanladex.roof.discovery.IDiscoveryClient;
import com.lanladex.roof.exception.RoofException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A local discovery device client which has the functionality to manage the discovery of
 * UPnP devices in the local network.
 */
public class LanJniDiscovery extends BaseJniDiscovery<UPnPDevice> implements ScanDiscoverer, IDiscoveryClient {

    private static LanJniDiscovery sInstance;

    private static final Object INIT_LOCK = new Object();

    private static long SCAN_DURATION = 15 * 1000; // 15 sec is the default duration for scanning.

    private static long SCAN_RESTART_DURATION = 60 * 1000; // 60 sec

    /**
     * Wall-clock time of the last restartNetworkDiscovery call. It stays 0 until then, which makes
     * getScanDuration fall back to SCAN_DURATION.
     */
    private long mLastNetworkDiscoveryRestart;

    /**
     * Read from AppLogger.verbose when the single instance is built; gates all SG_SCAN logging and
     * the body of printDevices.
     */
    private final boolean ENABLE_FINE_DEBUG_INFO = AppLogger.verbose;
    /**
     * Return the unique instance of the JNI discovery client.
     * 
     * @return single instance.
     */
    public static synchronized LanJniDiscovery getInstance() {

        // Lazily builds the single instance; the method is already synchronized, so the inner
        // INIT_LOCK check runs under both locks.
        if (sInstance == null) {
            synchronized (INIT_LOCK) {
                if (sInstance == null) {
                    sInstance = new LanJniDiscovery();
                }
            }
        }
        return sInstance;
    }

    private ScanCallback scanObserver;

    private LanJniDiscovery() {
        // do nothing.
    }

    /**
     * Tell the discovery manager which observer to forward device found/lost events to.
     * 
     * @param scanObserver
     */
    public void setScanObserver(ScanCallback scanObserver) {
        this.scanObserver = scanObserver;
    }

    /**
     * Start the local discovery.
     */
    @Override
    public void start() {

        // Repeated calls while started do nothing, so the discovery client is added once per
        // start.
        if (!isStarted()) {
            super.start();
            restartNetworkDiscovery();
            addDiscoveryClient(this);
        }
    }

    /**
     * Stop the local discovery.
     */
    @Override
    public void stop() {
        // Only delegates to the base stop; the client added in start stays registered unless
        // removeDiscoveryClient is called.
        if (isStarted()) {
            super.stop();
        }
    }
    /**
     * Reset network discovery.
     */
    public void restartNetworkDiscovery() {
        // Under unit tests neither the timestamp nor the manager is touched.
        if (!SMApplication.isUnitTesting) {
            mLastNetworkDiscoveryRestart = System.currentTimeMillis();
            getDiscoveryManager().restartNetworkDiscovery();
        }
    }
    /**
     * Find out the duration of a scan start from now to the next scan restart.
     *
     * And please note, this value is coupled with the method restartNetworkDiscovery()
     *
     * @return the duration of a scan.
     */
    public long getScanDuration() {
        long currentTime = System.currentTimeMillis();
        long timeGapFromLastDR = currentTime - mLastNetworkDiscoveryRestart;

        long scanDuration = SCAN_DURATION;

        // Aligns the scan with the 60 s restart cycle. Example: a restart 10 s ago gives 60000 -
        // 10000 = 50000 ms; a restart 50 s ago gives 10000, which is not above 15000 and falls
        // back to 15000. A gap of 60 s or more, or a negative gap from a clock moved backwards
        // (result above 60000), also yields 15000.
        if (timeGapFromLastDR < SCAN_RESTART_DURATION) {
            scanDuration = SCAN_RESTART_DURATION - timeGapFromLastDR;

            if (scanDuration <= SCAN_DURATION || scanDuration >= SCAN_RESTART_DURATION) {
                scanDuration = SCAN_DURATION;
            }
        }

        return scanDuration;
    }

    public boolean addDiscoveryClient(IDiscoveryClient client) {

        boolean success = false;
        // A RoofException is logged and reported as false; start ignores this result.
        try {
            getDiscoveryManager().addClient(client);
            success = true;
        } catch (RoofException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        }

        return success;
    }

    public void removeDiscoveryClient(IDiscoveryClient client) {

        getDiscoveryManager().removeClient(client);
    }

    @Override
    public List<UPnPDevice> getDeviceList() {

        DiscoveryManager manager = getDiscoveryManager();
        Device[] devices = manager.listDevices();

        List<UPnPDevice> deviceList = new ArrayList<UPnPDevice>();

        for (Device device : devices) {

            // If discovery stops mid-loop, the devices converted so far are returned.
            if (!isStarted()) {
                break;
            }

            // Devices that fail conversion (PC type, no host, empty address) are dropped.
            UPnPDevice converted = toUPnPDevice(device);
            if (converted != null) {
                deviceList.add(converted);
            }
        }

        return deviceList;
    }
    private UPnPDevice toUPnPDevice(Device device){
    	
    	if(device.getType() != EDeviceType.PC){
            try {

                Host host = getDiscoveryManager().getHost(device);

                if (host != null && !TextUtils.isEmpty(host.getHostIPs()[0].getHostAddress())) {
                    return new UPnPDevice(device.getName(), "http://"
                            + host.getHostIPs()[0].getHostAddress(), device.getDeviceId()
                            .toString(), false);
                }

            } catch (RoofException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            }
        }
    	return null;    	
    }
    @Override
	public void deviceAppeared(Device device) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN deviceAppeared " + device.toString());
		}
		printDevices(getDiscoveryManager());
		if(scanObserver != null){
			UPnPDevice upnpDevice =  toUPnPDevice(device);
			if(upnpDevice != null){
				if (ENABLE_FINE_DEBUG_INFO) {
					AppLogger.getInstance().log(Level.INFO,
							"SG_SCAN deviceAppeared converted: " + upnpDevice);
				}
				// The device is converted again for the callback; the first conversion only
				// decided whether to forward.
				scanObserver.onDeviceFound(toUPnPDevice(device));
			}
		}
	}
    
    @Override
	public void deviceDisappeared(Device device) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN deviceDisappeared " + device.toString());
		}
		printDevices(getDiscoveryManager());
		if(scanObserver != null){
			UPnPDevice upnpDevice =  toUPnPDevice(device);
			if(upnpDevice != null){
				if (ENABLE_FINE_DEBUG_INFO) {
					AppLogger.getInstance().log(Level.INFO,
							"SG_SCAN deviceDisappeared converted: " + upnpDevice);
				}
				scanObserver.onDeviceLost(toUPnPDevice(device));
			}
		}
	}

	@Override
	public void deviceUpdated(Device device) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN deviceUpdated " + device.toString());
		}
		printDevices(getDiscoveryManager());
		if(scanObserver != null){
			UPnPDevice upnpDevice =  toUPnPDevice(device);
			if(upnpDevice != null){
				if (ENABLE_FINE_DEBUG_INFO) {
					AppLogger.getInstance().log(Level.INFO,
							"SG_SCAN deviceUpdated converted: " + upnpDevice);
				}
				// An update is reported to the observer as a found event, the same as an
				// appearance.
				scanObserver.onDeviceFound(toUPnPDevice(device));
			}
		}
	}

    @Override
	public void hostAppeared(Host host) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN hostAppeared " + host.toString());
		}
		// Host events are only logged; nothing is forwarded to the observer.
		printDevices(getDiscoveryManager());
	}

	@Override
	public void hostDisappeared(Host host) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN hostDisappeared " + host.toString());
		}
		printDevices(getDiscoveryManager());
	}

	@Override
	public void hostUpdated(Host host) {
		if (ENABLE_FINE_DEBUG_INFO) {
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN hostUpdated " + host.toString());
		}
		printDevices(getDiscoveryManager());
	}

	public void printDevices(DiscoveryManager manager) {
		// Lists every known device with its type and score, then every host, only when fine debug
		// info is on.
		if(ENABLE_FINE_DEBUG_INFO){
			Device[] devices = manager.listDevices();				
			Host[] hosts = manager.listHosts();		
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN ---JNI FOUND DEVICES----");
			for(int i=0; i<devices.length; i++){
				Device dev = devices[i];
				AppLogger.getInstance().log(Level.INFO,
						"SG_SCAN :" + dev.toString());
				AppLogger.getInstance().log(Level.INFO,
						"SG_SCAN Type:" + dev.getType() + " Score:" + dev.getScore());
			}	
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN ---JNI FOUND DEVICES----");
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN ---JNI FOUND HOSTS----");
			for(int i=0; i<hosts.length; i++){
				Host host = hosts[i];
				AppLogger.getInstance().log(Level.INFO,
							"SG_SCAN :" + host.toString());
			}	
			AppLogger.getInstance().log(Level.INFO,
					"SG_SCAN ---JNI FOUND HOSTS----");
		}			
	}

}
