/*
 * Runs a blocking SSDP discovery scan. start() takes a Wi-Fi multicast lock, opens a socket on a
 * free port, sends M-SEARCH requests for every registered search target, then starts one
 * ValidatorWorker on that socket and waits for it to end. The worker parses each reply and keeps
 * those whose ST is registered (media servers must also name the Seagate identifier in SERVER). It
 * then fetches the device description over HTTP for a friendlyName and reports a UPnPDevice back
 * through onDeviceFound, which drops repeats and passes the list to the external observer. stop()
 * may run on another thread; it ends the worker by clearing flags and closing the socket.
 */
package com.selnobex.seagatemedia.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Xml;

import com.selnobex.seagatemedia.business.service.discovery.ScanCallback;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * Finds devices on the network by sending SSDP M-SEARCH requests for a list of
 * search targets and validating the responses. Further search targets can be
 * added with {@link #addSearchTarget(String)}; the default targets are the
 * Media Server and the NAS device targets.
 */
public class OldUPnPDiscoverer
        implements ScanCallback, ScanDiscoverer {

    /**
     * Log tag built from the class's simple name, used by this scanner and by its worker.
     */
    private final String                       TAG                          = OldUPnPDiscoverer.class
                                                                                    .getSimpleName();
    /* Enables extra debugging info (warning: may be quite verbose!) */
    private final boolean                      ENABLE_FINE_DEBUG_INFO       = AppLogger.verbose;

    /**
     * Text that must appear in a SERVER header for a MediaServer reply to be accepted; replies for
     * the NAS targets need no such match.
     */
    private static final String                SEAGATE_IDENTIFIER           = "Seagate GoFlex Satellite";

    /* Search targets (ST values) used for discovery */
    public static final String                 ST_MEDIA_SERVER                = "urn:schemas-upnp-org:device:MediaServer:1";
    /**
     * Registered by default together with the media server target; of these three, only ST_NAS
     * makes ValidatorWorker mark a found device as a NAS device.
     */
    public static final String                 ST_GEMINI                   = "urn:www-seagate-com:device:SWNAS:1";
    public static final String                 ST_LACIE                       = "urn:www-seagate-com:device:LFNAS:1";
    public static final String                 ST_NAS                = "urn:www-seagate-com:device:SCNAS:1";

    /**
     * Prefix cut from media server friendly names, so "SCSS DLNA Server: Den" becomes "Den".
     */
    private static final String                UNWANTED_NAME_DETAIL = "SCSS DLNA Server:";

    // Socket used by the current scan
    private volatile MulticastSocket           socket;

    /* ====== CONSTANTS ======= */
    private static final String                SERVER                       = "SERVER";
    /**
     * Header names matched with startsWith against trimmed reply lines; the fixed offsets 3 and 9
     * in processReceivedResponse assume the forms "ST:" and "LOCATION:".
     */
    private static final String                ST                           = "ST";
    private static final String                LOCATION                     = "LOCATION";
    /**
     * Used as both the connect and the read timeout of each description fetch; the worker reads no
     * new packets while a fetch waits.
     */
    private static final int                   FRIENDLY_NAME_OBTAIN_TIMEOUT = 10 * 1000;  // 10 seconds
    /**
     * Time budget of the worker loop; it is checked only between receives, so a blocked receive
     * can run past it until the socket timeout fires.
     */
    private final long                         MAX_SCAN_TIME                = 60 * 1000;  // 60 seconds
    /**
     * Socket read timeout; when no packet arrives, one receive waits about a minute, after which
     * the elapsed time is normally past MAX_SCAN_TIME and the worker ends.
     */
    private final int                          LAN_SCAN_TIMEOUT_FIRST_SCAN  = 60 * 1000; // Scan for max 1 min (Lan scan time)
    /**
     * Pause taken before each target's sends; with the four default targets, sending takes at
     * least 1.2 seconds.
     */
    private final long                         MIN_DELAY_BETWEEN_SEND = 3 * 100;              // 300 ms (minimum time between sends)
    /**
     * Standard SSDP port, used as the destination of the requests and in the HOST header.
     */
    private static final int                   DISCOVERY_PORT                = 1900;   // Discover port
    /**
     * Sent as the MX header, which under SSDP lets a device delay its reply by up to this many
     * seconds.
     */
    private final int                          MX                           = 3;         // MX field
    /**
     * Devices reported in the current scan, guarded by its own monitor; cleared at each scan
     * start.
     */
    private final ArrayList<Device2>        mScanned                   = new ArrayList<Device2>(); // Devices found
    /**
     * Each worker started by listenForResponses; stop() interrupts them, and listenForResponses
     * joins those not yet terminated.
     */
    private final ArrayList<ValidatorWorker>   validators                   = new ArrayList<ValidatorWorker>(); // Running threads
    /**
     * Registered ST values, without duplicates; a reply whose ST is not in this list is rejected
     * by processReceivedResponse.
     */
    private final ArrayList<String>            activeSearchTargets          = new ArrayList<String>(); // List of valid search targets we want to search
    /**
     * Gets the whole device list each time a new device is found; when null, devices are only
     * collected.
     */
    private ScanCallback                       scanObserver;                                   // Observer notified about found devices
    private Context                            context                      = null;
    /**
     * Created anew on each scan and set to null once released, so a second release does nothing.
     */
    private volatile WifiManager.MulticastLock multicastLock                = null;
    /**
     * Serializes releaseMulticastLock between the scanning thread's finally block and a concurrent
     * stop().
     */
    private final Object                       multicastLockGuard           = new Object();
    /**
     * True while a scan runs; stop() clears it from another thread, so discoverDevices skips its
     * remaining steps and its own lock release.
     */
    private volatile boolean                   isStarted                    = false;

    /**
     * Registers the four default targets, so a scan started right away already searches for them;
     * the context must supply the Wi-Fi system service.
     */
    public OldUPnPDiscoverer(Context context, ScanCallback scanCallback) {
        this.context = context;
        this.scanObserver = scanCallback;
        initDefaultSearchTargets();
    }

    /**
     * Registers the default search targets
     */
    private void initDefaultSearchTargets() {
        addSearchTarget(OldUPnPDiscoverer.ST_MEDIA_SERVER);
        addSearchTarget(OldUPnPDiscoverer.ST_GEMINI);
        addSearchTarget(OldUPnPDiscoverer.ST_LACIE);
        addSearchTarget(OldUPnPDiscoverer.ST_NAS);
    }

    /**
     * Add a target to the list of search targets, if it is not already there
     * @param ST the search target
     */
    public void addSearchTarget(String ST) {
        // Locked because sendDiscoveryRequest iterates this list under the same monitor, and an
        // add during that loop would break the iteration.
        synchronized (activeSearchTargets) {
            if (!activeSearchTargets.contains(ST)) {
                activeSearchTargets.add(ST);
            }
        }
    }

    /**
     * Runs the whole scan on the caller's thread and returns only after the worker ends, which can
     * take about a minute; synchronized so that two scans never share the socket and lock fields.
     */
    private synchronized void discoverDevices(){

        // Set before any blocking step, so a stop() during setup is seen by the isStarted checks
        // below.
        isStarted = true;

        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN Starting Old UPnP Scanner...");

        // Cleared so that devices found in an earlier scan are reported again.
        synchronized (mScanned){
            mScanned.clear();
        }

        //Gain access to Wi-Fi
        final WifiManager cm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN UPnP Starting Multicast Lock...");
        // Without an Android multicast lock the Wi-Fi hardware may drop multicast packets; the
        // lock is tagged with this class's name.
        multicastLock = cm.createMulticastLock(getClass().getName());
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        try {
            // Initialize socket to receive UPnP multicast messages
            socket = new MulticastSocket(0);
            // The socket is bound to port 0, so the system picks a free port; devices answer an
            // M-SEARCH by unicast to that port, so no group is joined.
            socket.setBroadcast(true);
            socket.setSoTimeout(LAN_SCAN_TIMEOUT_FIRST_SCAN);
            // Matches the 32 KB packet buffer the worker allocates for each receive.
            socket.setReceiveBufferSize(32 * 1024);

            // Each step checks isStarted again, because stop() may have run while the step before
            // it blocked.
            if(isStarted){
                sendDiscoveryRequest(socket);
            }

            if(isStarted) {
                listenForResponses(socket);
            }

        } catch (Exception e) {
            AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPNP error: ", e);
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPNP socket close error: ", e);
            }

            // When stop() has run, it has already released the lock and cleared isStarted, so this
            // release is skipped.
            if(isStarted) {
                //release the lock unless stop() already did it
                releaseMulticastLock();
            }
        }

        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN The " + getClass().getSimpleName() + " has found: " + mScanned.size() + " devices");
        // Cleared only after the worker has been joined, so start() can begin a new scan once this
        // call returns.
        isStarted = false;
        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN Old UPnP Scanner Completed");
    }

    @Override
    public void start() {
        // A call made while a scan runs returns at once instead of starting a second scan.
        if(!isStarted) {
            discoverDevices();
        }
    }

    @Override
    public void stop() {
        // Clears the flag first so the scanning thread skips its remaining steps. It then releases
        // the lock, stops each worker and closes the socket, which makes a blocked receive throw.
        onStop();
    }

    @Override
    public boolean isStarted(){
        return isStarted;
    }

    private void onStop() {
        isStarted = false;

        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN Stopping Old UPnP Scanner...");
        releaseMulticastLock();
        stopWorkers();
        closeActiveSocket();
        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN Old UPnP Scanner Stopped");
    }

    private void releaseMulticastLock()  {
        synchronized (multicastLockGuard) {
            try {
                // The isHeld check and the nulling below make repeated calls harmless; with
                // reference counting on, this one release balances the single acquire.
                if (multicastLock != null && multicastLock.isHeld()) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN UPnP Releasing Mutlicast Lock...");
                    multicastLock.release();
                    multicastLock = null;
                }
            }catch (Exception e) {
                AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPnP on stop multicast lock release error", e);
            }
        }
    }

    private void stopWorkers(){
        synchronized (validators) {
            for (ValidatorWorker worker : validators) {
                try {
                    // ValidatorWorker overrides interrupt to clear its running flag before the
                    // thread interrupt.
                    worker.interrupt();
                } catch (Exception e) {
                    AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN on validator thread interrupt", e);
                }
            }
        }
    }
    private void closeActiveSocket() {
        try {
            if (socket != null) {
                // Closing makes a receive in progress throw, which lets the worker loop exit on
                // the isClosed check.
                socket.disconnect();
                socket.close();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPNP socket close error on stop: ", e);
        }
    }

    /**
     * Get a SSDP M-SEARCH message with a search target.
     *
     * @param searchTarget  Service that device should search for.
     * @return  The packet to be sent to the network.
     */
    private String getSSDPSearchMessage(String searchTarget){
        // For ST_NAS the message is the request line followed by HOST, MAN, ST and MX headers,
        // each ending in CRLF, and then the empty line that ends the header block.
        StringBuilder header = new StringBuilder();
        header.append("M-SEARCH * HTTP/1.1\r\n");
        header.append("HOST: 239.255.255.250:" + DISCOVERY_PORT + "\r\n");
        header.append("MAN: \"ssdp:discover\"\r\n");
        header.append("ST: " + searchTarget + "\r\n");
        header.append("MX: " + MX + "\r\n");
        //UDAP search targets also get a UDAP user agent
        if (searchTarget.contains("udap")) {
            // None of the default targets contains "udap"; only a target added through
            // addSearchTarget can add this header.
            header.append("USER-AGENT: " + "UDAP/2.0\r\n");
        }
        header.append("\r\n");

        return header.toString();
    }

    /**
     * Send search packets on all defined search targets to the SSDP multicast address
     *
     * @param socket The datagram socket used to send the requests.
     */
    private void sendDiscoveryRequest(DatagramSocket socket) throws IOException {
        synchronized (activeSearchTargets) {
            final InetAddress ipto = InetAddress.getByAddress(new byte[]{
                (byte) 239, (byte) 255, (byte) 255, (byte) 250
            });
            DatagramPacket datagramPacket;
            for (String searchTarget : activeSearchTargets) {
                String data = getSSDPSearchMessage(searchTarget);

                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN Sending data :\n" + data);
                }

                //Construct the message
                byte[] send_data = data.getBytes("UTF8");

                // Send discovery request packets to Multicast address
                datagramPacket = new DatagramPacket(send_data, send_data.length, ipto, DISCOVERY_PORT);

                // delay between sends
                try {
                    // The sleep also comes before the first send; an interrupt is ignored and
                    // sending goes on.
                    Thread.sleep(MIN_DELAY_BETWEEN_SEND);
                }catch (InterruptedException interruptedException){
                }

                //the message can be lost, send 3 times for safety
                socket.send(datagramPacket);
                // Devices may answer each copy; onDeviceFound drops the repeated results.
                socket.send(datagramPacket);
                socket.send(datagramPacket);
            }
        }
    }

    /**
     * Prepare the listening worker and wait for it to finish
     *
     * @param socket The datagram socket in which to receive responses.
     */
    private void listenForResponses(DatagramSocket socket) {
        try {
            // Listen for responses
            if(!socket.isClosed() && isStarted) {
                // One worker per scan reads the socket; it is created under the target lock, so
                // addSearchTarget waits until the worker has started.
                synchronized (activeSearchTargets) {
                    ValidatorWorker validatorWorker = new ValidatorWorker(this, socket);
                    synchronized (validators) {
                        validators.add(validatorWorker);
                    }
                    validatorWorker.start();
                }
            }
        } catch (Exception e) {
            if(ENABLE_FINE_DEBUG_INFO) {
                AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN --- " + getClass().getSimpleName() + " Receive timed out ---");
            }
        }

        // Check and wait for all running threads.
        List<ValidatorWorker> running;
        synchronized (validators) {
            // Joined from a copy, so stop() can take the validators lock to interrupt workers
            // while this thread waits.
            running = new ArrayList<ValidatorWorker>(validators);
        }
        for (Thread t : running) {
            if (t.getState() != Thread.State.TERMINATED) {
                try {
                    // Waits until the worker leaves its loop through the time limit, stop() or the
                    // socket closing.
                    t.join();
                } catch (Exception e) {
                    if(ENABLE_FINE_DEBUG_INFO) {
                        AppLogger.getInstance().logWithPrefix(TAG, Level.WARNING, "SG_SCAN A thread bit the dust.", e);
                    }
                }
            }
        }

        if(ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN @@@@@@@@@@@@@@@@@@@@ " + getClass().getSimpleName() + " DONE @@@@@@@@@@@@@@@@@@@@@@@");
        }
    }

    /**
     * Interpret discovered location and service type extracted from a discovery response message
     */
    private class ValidatorWorker extends Thread {

        // The socket receiving UPnP messages
        private DatagramSocket listeningSocket;
        // Observable which should be informed regarding discovered devices
        private ScanCallback internalScanObserver;
        // Flag used for stopping the worker
        private volatile boolean isRunning;

        // Receive packets from the provided socket and report discovered devices
        public ValidatorWorker(ScanCallback scanCallback, DatagramSocket socket) {
            // The observer passed in is the discoverer, so each result goes through its
            // onDeviceFound.
            internalScanObserver = scanCallback;
            listeningSocket = socket;
        }

        /**
         * Stop the worker thread
         */
        @Override
        public void interrupt() {
            // The flag is cleared as well, because an interrupt alone does not wake a thread
            // blocked in DatagramSocket.receive; the flag and the socket close end the loop.
            isRunning = false;
            super.interrupt();
        }

        @Override
        public void run() {
            BufferedReader reader;
            long mStartTime = System.currentTimeMillis();
            isRunning = true;
            // Exits when the socket is closed, the worker is stopped, or more than MAX_SCAN_TIME
            // has passed since run began.
            while (!listeningSocket.isClosed() && isRunning && (System.currentTimeMillis() - mStartTime) <= MAX_SCAN_TIME) {
                // Buffer for one response packet
                byte[] receiveData = new byte[32 * 1024];
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                reader = null;
                try {
                    // Blocks up to the socket timeout; a SocketTimeoutException goes to the catch
                    // below, and the loop then checks its conditions again.
                    listeningSocket.receive(receivePacket);

                    // for fast exit
                    if(!isRunning){
                        // Thrown only to skip processing a packet that arrived after stop; the
                        // catch absorbs it and the loop then ends on isRunning.
                        throw  new Exception(TAG + " ValidatorWorker fast exist with generic exception");
                    }

                    if(ENABLE_FINE_DEBUG_INFO) {
                        AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN" + new String(receivePacket.getData(), 0, receivePacket.getLength()));
                    }
                    // Create a buffer from the received packet
                    reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                            receiveData, 0, receivePacket.getLength())));

                    // Obtain required information (LOCATION and SERVICE TYPE)
                    final String[] serverResponse = processReceivedResponse(reader);
                    // A rejected reply gives a null location, so obtainFriendlyName returns null
                    // and nothing is reported.
                    final String storageDeviceLocation = serverResponse== null? null: serverResponse[0];
                    String st = serverResponse== null? null: serverResponse[1];
                    // The description is fetched here on the worker thread, so packets queue in
                    // the socket while it runs.
                    String friendlyName = processFriendlyName(st, obtainFriendlyName(storageDeviceLocation));

                    String ip = null;
                    try {
                        final URL url = new URL(storageDeviceLocation);
                        ip = url.getHost();
                    } catch (Exception e) { }

                    if (ip != null && friendlyName != null) {
                        // Only a reply to ST_NAS is flagged as a NAS device; the other vendor
                        // targets and media servers are not.
                        boolean isNasDevice = OldUPnPDiscoverer.ST_NAS.equals(st);
                        Device2 device = new UPnPDevice(friendlyName, "http://" + ip, isNasDevice, false);

                        if (internalScanObserver != null) {
                            internalScanObserver.onDeviceFound(device);
                            if(ENABLE_FINE_DEBUG_INFO) {
                                AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN -----Found device for search target: " + st);
                            }
                        }
                    }
                } catch (Exception e) {
                    if(ENABLE_FINE_DEBUG_INFO) {
                        AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPnP validator run error: ", e);
                    }
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        if(ENABLE_FINE_DEBUG_INFO) {
                            AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN UPnP validator run - close buffer error: ", e);
                        }
                    }
                }
            }

            isRunning = false;
        }

        /**
         * Process a device response for the location and search target.
         * NOTE: responses for ST_MEDIA_SERVER are only accepted when the SERVER
         * field contains SEAGATE_IDENTIFIER.
         *
         * @param reader The BufferedReader to read from.
         * @return String[0] is location and String[1] is service type,
         * or null if either of them is not found or the response is not accepted.
         */
        public String[] processReceivedResponse(BufferedReader reader) {
            String deviceLocation = null;
            boolean isKnownServer = false;
            String serviceType = null;
            try {
                String line;
                // Iterate over the available lines to extract LOCATION, SERVICE TYPE
                // and validate that the service type is supported
                while ((line = reader.readLine()) != null && isRunning) {
                    line = line.trim();
                    if (line.startsWith(ST)) {
                        // From "ST: urn:www-seagate-com:device:SCNAS:1", dropping three characters
                        // and trimming gives the bare target, which must equal a registered one
                        // exactly.
                        String response = line.substring(3).trim();
                        if (!TextUtils.isEmpty(response) && activeSearchTargets.contains(response)) {
                            serviceType = response;
                        }
                    }

                    // Headers can come in any order, so the SERVER match is only noted here and
                    // applied after all lines are read.
                    if (line.startsWith(SERVER) && line.contains(SEAGATE_IDENTIFIER)) {
                        isKnownServer = true;
                    }

                    if (line.startsWith(LOCATION)) {
                        // Nine characters cover "LOCATION:"; the rest, trimmed, is the description
                        // URL.
                        deviceLocation = line.substring(9).trim();
                    }
                }

                // Both values are required; a MediaServer reply is then dropped when no SERVER
                // line carried the Seagate identifier, while NAS replies pass regardless of
                // SERVER.
                if ( !TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(deviceLocation) ) {
                    if (serviceType.equals(OldUPnPDiscoverer.ST_MEDIA_SERVER) && !isKnownServer) {
                        deviceLocation = null;
                    }

                    if (!TextUtils.isEmpty(deviceLocation)) {
                        return new String[]{deviceLocation, serviceType};
                    }
                }
            } catch (Exception e) {
                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithPrefix(TAG, Level.WARNING, "SG_SCAN Parse error: ", e);
                }
            }
            return null;
        }

        /**
         * Removes the UNWANTED_NAME_DETAIL prefix from friendly names reported for ST_MEDIA_SERVER.
         */
        private String processFriendlyName(String st, String friendlyName) {
            //Only media server names containing the unwanted detail are altered
            if (!TextUtils.isEmpty(st) && OldUPnPDiscoverer.ST_MEDIA_SERVER.equals(st))
                if ( friendlyName != null && friendlyName.contains(UNWANTED_NAME_DETAIL))
                    return friendlyName.substring(UNWANTED_NAME_DETAIL.length()).trim();

            return friendlyName;
        }

        /**
         * Downloads the device description from the given location and returns its
         * friendlyName, or null if none could be obtained.
         */
        private String obtainFriendlyName(String location) {
            String name = null;

            if (location == null)
                return null;

            HttpGet request = null;
            try {
                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN -----Parsing location is: " + location);
                }

                // A new client for each description, with 10-second connect and read timeouts.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                HttpConnectionParams.setSoTimeout(params, FRIENDLY_NAME_OBTAIN_TIMEOUT);
                HttpConnectionParams.setConnectionTimeout(params, FRIENDLY_NAME_OBTAIN_TIMEOUT);

                request = new HttpGet(location);
                HttpResponse response = client.execute(request);
                // When stop came during the request, the body is not parsed.
                if(!isRunning)
                   return null;

                XmlPullParser xpp = Xml.newPullParser();
                try{
                    xpp.setInput(new InputStreamReader(response.getEntity().getContent()));

                    do {
                        xpp.next();
                        // Event type 2 is XmlPullParser.START_TAG; the loop ends at 1,
                        // END_DOCUMENT, or when the worker is stopped.
                        if (xpp.getEventType() == 2) {
                            if ("friendlyName".equals(xpp.getName())) {
                                // nextText returns the element's text; when that is empty,
                                // scanning goes on so that a later friendlyName can still be used.
                                name = xpp.nextText();
                                if (!TextUtils.isEmpty(name)) {
                                    break;
                                }
                            }
                        }
                    } while (xpp.getEventType() != 1 && isRunning);

                    // no non-empty friendlyName was found
                    if (TextUtils.isEmpty(name)) {
                        return null;
                    }
                }
                catch (Exception e) {
                    if(ENABLE_FINE_DEBUG_INFO) {
                        AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN XML Parser exception: ", e);
                    }
                    return null;
                }
            }
            catch (SocketTimeoutException m) {
                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithTag(TAG, Level.WARNING, "SG_SCAN Timeout while obtaining friendly name from " + location);
                }
                return null;
            }
            catch (IOException e) {
                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithPrefix(TAG, Level.WARNING, "SG_SCAN Parse error", e);
                }
                return null;
            }
            catch (Exception e) {
                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithPrefix(TAG, Level.WARNING, "SG_SCAN Obtain Friendly Name error", e);
                }
                return null;
            }
            finally {
                try {
                    if (request != null) {
                        // Aborting releases the connection whether or not the body was read
                        // completely.
                        request.abort();
                    }
                }catch (Exception e) {
                    if(ENABLE_FINE_DEBUG_INFO) {
                        AppLogger.getInstance().logWithPrefix(TAG, Level.INFO, "SG_SCAN ValidatorWorker close obtain name connection error: ", e);
                    }
                }
            }
            return name;
        }

    }

    @Override
    public void onDevicesFound(List<Device2> devices)  {
        //not used
    }

    @Override
    public void onDeviceFound(Device2 device) {
        synchronized (mScanned){
            // Repeats are detected through Device2.equals, so a device answering several times is
            // reported only once.
            if(!mScanned.contains(device)) {
                mScanned.add(device);
                if (scanObserver != null) {
                    // The observer gets mScanned itself and is called while its lock is held.
                    scanObserver.onDevicesFound(mScanned);
                }

                if(ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "SG_SCAN -----Found device: " + device);
                }
            }
        }
    }

    @Override
    public void onDeviceLost(Device2 device)  {
        //not used
    }
}
