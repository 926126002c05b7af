// Stand-in for Connect SDK's DLNAService (not served). It plays the one stand-in DLNA renderer: every UPnP
// AVTransport/RenderingControl command sent to it (as the SOAP message the service builds) changes the kept
// state (media URL, playing/paused/stopped, position, volume); nothing is rendered and nothing leaves the process.
package com.connectsdk.service;

import android.content.Context;
import android.os.SystemClock;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.upnp.DLNAHttpServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DLNAService extends DeviceService implements MediaControl, MediaPlayer, PlaylistControl, VolumeControl {
    public static final String ID = "DLNA";
    protected static final String AV_TRANSPORT_URN = "urn:schemas-upnp-org:service:AVTransport:1";
    protected static final String RENDERING_CONTROL_URN = "urn:schemas-upnp-org:service:RenderingControl:1";

    protected DLNAHttpServer httpServer;
    protected Context context;

    private String currentUri;
    private String currentMetaData;
    private String nextUri;
    private PlayStateStatus playState = PlayStateStatus.Idle;
    private long positionMs;
    private long playingSince;
    private float volume = 0.5f;
    private final List<PlayStateListener> playStateSubscribers = new ArrayList<>();

    public DLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this(serviceDescription, serviceConfig, null, new DLNAHttpServer());
    }

    public DLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig, Context context, DLNAHttpServer httpServer) {
        super(serviceDescription, serviceConfig);
        this.context = context;
        this.httpServer = httpServer;
        capabilities.addAll(Arrays.asList(Display_Image, Play_Video, Play_Audio, Play_Playlist, MediaPlayer.Close,
                MediaControl.Play, MediaControl.Pause, MediaControl.Stop, MediaControl.Seek, MediaControl.Duration,
                MediaControl.Position, MediaControl.PlayState, MediaControl.PlayState_Subscribe,
                PlaylistControl.Next, PlaylistControl.Previous, Volume_Get, Volume_Set, Volume_Subscribe));
    }

    @Override
    public String getServiceName() { return ID; }

    @Override
    public boolean isConnectable() { return true; }

    // --- what the stand-in renderer holds, for callers that read it back
    public synchronized String getCurrentUri() { return currentUri; }
    public synchronized String getNextUri() { return nextUri; }
    public synchronized String getCurrentUriMetaData() { return currentMetaData; }
    public synchronized PlayStateStatus getCurrentPlayState() { return playState; }
    public synchronized float getCurrentVolume() { return volume; }

    public synchronized long getCurrentPositionMs() {
        return playState == PlayStateStatus.Playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    /** Builds the SOAP envelope of one UPnP action, with its arguments in order. */
    protected String getMessageXml(String serviceURN, String method, String instanceId, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        sb.append("<u:").append(method).append(" xmlns:u=\"").append(serviceURN).append("\">");
        sb.append("<InstanceID>").append(instanceId).append("</InstanceID>");
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
            }
        }
        sb.append("</u:").append(method).append("></s:Body></s:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String arg(Object payload, String name) {
        if (payload == null) return null;
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(payload.toString());
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    /** The stand-in renderer: each UPnP action changes the kept state, then the listener hears success. */
    @Override
    public void sendCommand(ServiceCommand<?> command) {
        String action = command.getTarget();
        Object payload = command.getPayload();
        Object result = null;
        synchronized (this) {
            if ("SetAVTransportURI".equals(action)) {
                currentUri = arg(payload, "CurrentURI");
                currentMetaData = arg(payload, "CurrentURIMetaData");
                positionMs = 0;
                playState = PlayStateStatus.Paused;
            } else if ("SetNextAVTransportURI".equals(action)) {
                nextUri = arg(payload, "NextURI");
            } else if ("Play".equals(action)) {
                if (currentUri == null) {
                    Util.postError(command.getResponseListener(), ServiceCommandError.getError(500));
                    return;
                }
                if (playState != PlayStateStatus.Playing) playingSince = SystemClock.uptimeMillis();
                playState = PlayStateStatus.Playing;
            } else if ("Pause".equals(action)) {
                positionMs = getCurrentPositionMs();
                playState = PlayStateStatus.Paused;
            } else if ("Stop".equals(action)) {
                positionMs = 0;
                playState = PlayStateStatus.Idle;
            } else if ("Seek".equals(action)) {
                positionMs = parseTime(arg(payload, "Target"));
                playingSince = SystemClock.uptimeMillis();
            } else if ("Next".equals(action)) {
                if (nextUri == null) {
                    Util.postError(command.getResponseListener(), ServiceCommandError.getError(500));
                    return;
                }
                currentUri = nextUri;
                nextUri = null;
                positionMs = 0;
                playingSince = SystemClock.uptimeMillis();
            } else if ("Previous".equals(action)) {
                positionMs = 0;
                playingSince = SystemClock.uptimeMillis();
            } else if ("SetVolume".equals(action)) {
                volume = Integer.parseInt(arg(payload, "DesiredVolume")) / 100f;
            } else if ("GetVolume".equals(action)) {
                result = volume;
            } else {
                Util.postError(command.getResponseListener(), ServiceCommandError.notSupported());
                return;
            }
        }
        if ("Play".equals(action) || "Pause".equals(action) || "Stop".equals(action)) notifyPlayState();
        Util.postSuccess(command.getResponseListener(), result);
    }

    private static long parseTime(String hms) {
        if (hms == null) return 0;
        String[] p = hms.split(":");
        long s = 0;
        for (String x : p) s = s * 60 + (long) Double.parseDouble(x);
        return s * 1000;
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    private void notifyPlayState() {
        final PlayStateStatus state = getCurrentPlayState();
        for (PlayStateListener l : new ArrayList<>(playStateSubscribers)) Util.postSuccess(l, state);
    }

    private void send(String urn, String action, Map<String, String> params, ResponseListener<Object> listener) {
        new ServiceCommand<ResponseListener<Object>>(this, action, getMessageXml(urn, action, "0", params), listener).send();
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // --- MediaPlayer
    @Override
    public MediaPlayer getMediaPlayer() { return this; }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) { load(mediaInfo, listener); }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) { load(mediaInfo, listener); }

    private void load(MediaInfo mediaInfo, final LaunchListener listener) {
        send(AV_TRANSPORT_URN, "SetAVTransportURI", params("CurrentURI", mediaInfo.getUrl(), "CurrentURIMetaData", metadata(mediaInfo)), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                send(AV_TRANSPORT_URN, "Play", params("Speed", "1"), new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        LaunchSession session = new LaunchSession();
                        session.setService(DLNAService.this);
                        session.setSessionType(LaunchSession.LaunchSessionType.Media);
                        Util.postSuccess(listener, new MediaLaunchObject(session, DLNAService.this, DLNAService.this));
                    }

                    @Override
                    public void onError(ServiceCommandError error) { Util.postError(listener, error); }
                });
            }

            @Override
            public void onError(ServiceCommandError error) { Util.postError(listener, error); }
        });
    }

    /** The DIDL-Lite item the service sends with a media URL, as Connect SDK's own builds it: title, description, resource, icon, class. */
    private static String metadata(MediaInfo m) {
        String mime = m.getMimeType() == null ? "" : m.getMimeType();
        String icon = m.getImages() == null || m.getImages().isEmpty() ? "" : m.getImages().get(0).getUrl();
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item id=\"1000\" parentID=\"0\" restricted=\"0\">"
                + "<dc:title>" + escape(m.getTitle()) + "</dc:title><dc:description>" + escape(m.getDescription()) + "</dc:description>"
                + "<res protocolInfo=\"http-get:*:" + escape(mime) + ":DLNA.ORG_OP=01\">" + escape(m.getUrl()) + "</res>"
                + "<upnp:albumArtURI>" + escape(icon) + "</upnp:albumArtURI><upnp:class>object.item." + mime.split("/")[0] + "Item</upnp:class>"
                + "</item></DIDL-Lite>";
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) { stop(listener); }

    // --- MediaControl
    @Override
    public MediaControl getMediaControl() { return this; }

    @Override
    public void play(ResponseListener<Object> listener) { send(AV_TRANSPORT_URN, "Play", params("Speed", "1"), listener); }

    @Override
    public void pause(ResponseListener<Object> listener) { send(AV_TRANSPORT_URN, "Pause", null, listener); }

    @Override
    public void stop(ResponseListener<Object> listener) { send(AV_TRANSPORT_URN, "Stop", null, listener); }

    @Override
    public void rewind(ResponseListener<Object> listener) { Util.postError(listener, ServiceCommandError.notSupported()); }

    @Override
    public void fastForward(ResponseListener<Object> listener) { Util.postError(listener, ServiceCommandError.notSupported()); }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        send(AV_TRANSPORT_URN, "Seek", params("Unit", "REL_TIME", "Target", formatTime(position)), listener);
    }

    @Override
    public void getDuration(DurationListener listener) { Util.postSuccess(listener, 0L); }

    @Override
    public void getPosition(PositionListener listener) { Util.postSuccess(listener, getCurrentPositionMs()); }

    @Override
    public void getPlayState(PlayStateListener listener) { Util.postSuccess(listener, getCurrentPlayState()); }

    @Override
    public Object subscribePlayState(PlayStateListener listener) {
        if (listener != null) {
            playStateSubscribers.add(listener);
            Util.postSuccess(listener, getCurrentPlayState());
        }
        return listener;
    }

    // --- PlaylistControl
    @Override
    public PlaylistControl getPlaylistControl() { return this; }

    @Override
    public void previous(ResponseListener<Object> listener) { send(AV_TRANSPORT_URN, "Previous", null, listener); }

    @Override
    public void next(ResponseListener<Object> listener) { send(AV_TRANSPORT_URN, "Next", null, listener); }

    @Override
    public void jumpToTrack(long index, ResponseListener<Object> listener) { Util.postError(listener, ServiceCommandError.notSupported()); }

    @Override
    public void setPlayMode(PlayMode playMode, ResponseListener<Object> listener) { Util.postError(listener, ServiceCommandError.notSupported()); }

    // --- VolumeControl
    @Override
    public VolumeControl getVolumeControl() { return this; }

    @Override
    public void setVolume(float v, ResponseListener<Object> listener) {
        send(RENDERING_CONTROL_URN, "SetVolume", params("Channel", "Master", "DesiredVolume", String.valueOf(Math.round(v * 100))), listener);
    }

    @Override
    public void getVolume(VolumeListener listener) { Util.postSuccess(listener, getCurrentVolume()); }

    @Override
    public Object subscribeVolume(VolumeListener listener) {
        Util.postSuccess(listener, getCurrentVolume());
        return listener;
    }
}
