// Stand-in for Connect SDK's DLNAHttpServer (not served): the event server a DLNA service would run; here it only records start/stop.
package com.connectsdk.service.upnp;

public class DLNAHttpServer {
    private boolean running;

    public synchronized void start() { running = true; }
    public synchronized void stop() { running = false; }
    public boolean isRunning() { return running; }
}
