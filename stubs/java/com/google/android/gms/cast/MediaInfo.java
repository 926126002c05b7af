// Stand-in for Play-services cast's MediaInfo (not served): a content URL, stream type, MIME type and metadata, made by its Builder.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    final String contentId;
    int streamType = STREAM_TYPE_NONE;
    String contentType;
    MediaMetadata metadata;
    long duration;

    MediaInfo(String contentId) {
        if (contentId == null) throw new IllegalArgumentException("content ID cannot be null");
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public int getStreamType() { return streamType; }
    public String getContentType() { return contentType; }
    public MediaMetadata getMetadata() { return metadata; }
    public long getStreamDuration() { return duration; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("contentId", contentId);
            o.put("streamType", streamType);
            o.put("contentType", contentType);
            if (metadata != null) {
                o.put("metadataType", metadata.getMediaType());
                for (String k : metadata.fields().keySet()) o.put(k, metadata.fields().getString(k));
            }
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setStreamDuration(long duration) { info.duration = duration; return this; }

        public MediaInfo build() {
            if (info.contentType == null) throw new IllegalArgumentException("content type cannot be null");
            return info;
        }
    }
}
