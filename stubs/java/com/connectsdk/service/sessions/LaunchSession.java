// Stand-in for Connect SDK's LaunchSession (not served): what a launch on a device returned.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;

public class LaunchSession {
    public enum LaunchSessionType { Unknown, App, ExternalInputPicker, Media, WebApp }

    protected DeviceService service;
    protected LaunchSessionType sessionType = LaunchSessionType.Unknown;
    protected String sessionId;

    public DeviceService getService() { return service; }
    public void setService(DeviceService service) { this.service = service; }
    public LaunchSessionType getSessionType() { return sessionType; }
    public void setSessionType(LaunchSessionType sessionType) { this.sessionType = sessionType; }
    /** Ends what was launched: closes the media on a media player service. */
    public void close(com.connectsdk.service.capability.listeners.ResponseListener<Object> listener) {
        if (service instanceof com.connectsdk.service.capability.MediaPlayer) {
            ((com.connectsdk.service.capability.MediaPlayer) service).closeMedia(this, listener);
        } else {
            com.connectsdk.core.Util.postSuccess(listener, null);
        }
    }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
