package com.lanladex.roof.discovery;

import com.lanladex.common.tools.ESystem;
import com.lanladex.device.DeviceId;
import com.lanladex.roof.exception.RoofException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The DiscoveryManager provides access to the PAL's discovery features, giving
 * information about available devices and hosts through an interface.
 * <p>
 * The client of this interface have to implement a {@link IDiscoveryClient}
 * which is called in case of discovered devices or host.
 */
public final class DiscoveryManager {
    /**
     * discovery receiver port
     */
    public static final int DISCOVERY_PORT = 4448;
    /**
     * registered java discovery client and their native counterparts
     */
    private Map<IDiscoveryClient, Long> registeredClients = new HashMap<IDiscoveryClient, Long>();

    /**
     * Volatile because both the discovery thread and the constructing thread write it, and
     * isRunning reads it without a lock.
     */
    private volatile boolean running = false;
    /**
     * Set once the PAL application has returned; guarded by this.
     */
    private boolean palStopped = false;
    private Thread discoveryThread;

    /**
     * Creates a discovery manager for specified resource type
     *
     * @param deviceType Type of resource associated with this Discovery Manager
     */
    public DiscoveryManager(final EDeviceType deviceType) {

        ESystem system = ESystem.guess();
        if (system == ESystem.ANDROID) {
            System.loadLibrary("boost_system-mt");
            System.loadLibrary("boost_thread-mt");
            System.loadLibrary("msgpack");
            System.loadLibrary("msgpack-rpc");
            System.loadLibrary("Hybrid");


        }

        // Off Android no thread starts and running stays false, so addClient always throws.
        if (system == ESystem.ANDROID) {
            final CountDownLatch initLatch = new CountDownLatch(1);

            // the native application blocks this thread until it is stopped
            discoveryThread = new Thread("Discovery thread") {
                @Override
                public void run() {
                    DiscoveryManager.this.init(deviceType.getCode());
                    // Released only after native init returns, so the constructor does not go on
                    // before init has run.
                    initLatch.countDown();
                    DiscoveryManager.this.startPALApplication();
                    // Reached once the PAL application stops, and from then on the manager reports
                    // that it is not running.
                    synchronized (DiscoveryManager.this) {
                        palStopped = true;
                        running = false;
                    }
                }
            };
            // Daemon, so a PAL loop that is still running does not keep the JVM alive.
            discoveryThread.setDaemon(true);
            discoveryThread.start();

            try {
                initLatch.await();
                // The pause gives startPALApplication time to begin after the latch opens. Nothing
                // here confirms that it has started before running is set.
                Thread.sleep(100);
                synchronized (this) {
                    running = !palStopped;
                }
            } catch (InterruptedException e) {
                // When interrupted, running stays false and the interrupt flag is restored. The
                // constructor still returns normally.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Creates a discovery manager for PC resource type
     */
    public DiscoveryManager() {
        this(EDeviceType.PC);
    }

    private native void init(int resourceType);

    private synchronized native void stopPALApplication();

    private native void startPALApplication();

    /**
     * Shutdown the PAL application.
     */
    public void shutdown() {
        stopPALApplication();
    }

    /**
     * Adds a client to the discovery manager
     * <p>
     * The Discovery manager needs to be running and the client added
     * successfully in order to be called in case of any device/host event after
     * this call.
     * <p>
     * A client can get removed by calling {@link #removeClient(IDiscoveryClient)}
     *
     * @param client user defined discovery client
     * @throws RoofException if discovery is not running or the client could not be added
     */
    public synchronized void addClient(IDiscoveryClient client) throws RoofException {
        if (!running) {
            throw new RoofException("Discovery is not running");
        }
        long clientPointer = this.addClientInternal(client);
        // A result of 0 from native code means failure, and the client is not recorded.
        if (clientPointer == 0) {
            throw new RoofException("failed to add discovery client");
        }
        // Adding the same client twice replaces the stored pointer, so removeClient hands only the
        // latest one back to native code.
        registeredClients.put(client, clientPointer);
    }

    /**
     * Removes a client
     *
     * @param client Client to remove
     */
    public synchronized void removeClient(IDiscoveryClient client) {
        // Clients that were never added or were already removed are ignored.
        Long clientPointer = registeredClients.remove(client);
        if (clientPointer != null) {
            this.removeClientInternal(clientPointer);
        }
    }

    private native long addClientInternal(IDiscoveryClient client);

    private native void removeClientInternal(long client);

    /**
     * Restarts the network discovery
     *
     * @return true in case of success else false
     */
    public synchronized native boolean restartNetworkDiscovery();

    /**
     * Starts the network discovery
     */
    public synchronized native void startNetworkDiscovery();

    /**
     * Queries whether the Discover Manager knows the given host
     *
     * @return true if the host is found else false
     */
    public native boolean hasHost(DeviceId hostId);

    /**
     * Lists all host
     *
     * @return snapshot of all known host
     */
    public native Host[] listHosts();


    /**
     * Queries whether the Discover Manager knows the given device
     *
     * @return whether the device is found or not
     */
    public native boolean hasDevice(DeviceId deviceId);

    /**
     * Lists all devices
     *
     * @return the list of currently known devices
     */
    public native Device[] listDevices();

    /**
     *
     * @param device Searched device
     * @return the host of this device
     */
    public Host getHost(Device device) throws RoofException {
        // get host id from device url:
        // starts after '@', 32 hexchars
        String url = device.getUrl();
        // Without '@', indexOf gives -1 and the id is read from position 0. Example: "x@" followed
        // by 32 hex chars gives start 2 and the range 2 to 34. A shorter url throws
        // StringIndexOutOfBoundsException.
        int start = url.indexOf('@') + 1;
        String hostId = url.substring(start, start + 32);

        // find corresponding host
        for (Host host : listHosts()) {
            // Only the first 32 hex chars of each host id are compared. A hex string shorter than
            // 32 chars throws.
            if (host.getHostId().toHexString().substring(0, 32)
                    .equals(hostId)) {

                return host;
            }
        }
        throw new RoofException("host not found for device ");
    }

    /**
     * Return the state of the {@link DiscoveryManager}
     *
     * @return true if the {@link DiscoveryManager} is running otherwise false
     */
    public boolean isRunning() {
        return running;
    }
}
