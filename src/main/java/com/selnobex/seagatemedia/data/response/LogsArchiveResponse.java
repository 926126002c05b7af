/*
 * Follows a log archive request from one reply: the keys of the data object decide the
 * ArchiveStatus, and the archive id or download URL is kept for the caller. Fields change only for
 * a successful reply with a data object, so a fresh instance otherwise keeps all three null.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class LogsArchiveResponse extends ApiResponse {
    private ArchiveStatus archiveStatus;
    private String archiveId;
    private String url;
    /**
     * Upper bound for the reported fileSize. The check is inclusive, so a fileSize of 1048576 is
     * READY and 1048577 is INVALID.
     */
    private static long maxFileSize = 1048576;

    public ArchiveStatus getArchiveStatus() {
        return archiveStatus;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(Level.INFO, "GetLogsResponse parseResponse " + json.toString());
        }

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                // The keys are tested in a fixed order and only the first match counts, so a reply
                // carrying both "archiveID" and "status" is REQUESTED. A reply with none of the
                // tested keys, or with "url" but no "fileSize", leaves archiveStatus unchanged.
                if (data.has("archiveID")) {
                    archiveStatus = ArchiveStatus.REQUESTED;
                    archiveId = data.getAsJsonPrimitive("archiveID").getAsString();

                } else if (data.has("status")) {
                    archiveStatus = ArchiveStatus.WAITING_ZIP;

                } else if (data.has("url") && data.has("fileSize")) {
                    if (data.getAsJsonPrimitive("fileSize").getAsLong() <= maxFileSize) {
                        archiveStatus = ArchiveStatus.READY;

                    } else {
                        AppLogger.getInstance().log(
                                Level.WARNING,
                                "GetLogsResponse parseResponse file too big. MAX: " + maxFileSize
                                + " ACTUAL:" + data.getAsJsonPrimitive("fileSize").getAsLong());
                        archiveStatus = ArchiveStatus.INVALID;
                    }

                    // The URL is stored for READY and INVALID alike, so callers must check
                    // archiveStatus before using it.
                    url = data.getAsJsonPrimitive("url").getAsString();
                }
            }
        }

    }

    public String getArchiveId() {
        return archiveId;

    }

    public String getUrl() {
        return url;

    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Nested classes
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////

    public enum ArchiveStatus {
        REQUESTED(0),
        WAITING_ZIP(1),
        READY(2),
        INVALID(3);

        private int code;
        private static final Map<Integer, ArchiveStatus> byCode = new HashMap<>();

        static {
            for (ArchiveStatus type : EnumSet.allOf(ArchiveStatus.class)) {
                byCode.put(type.getCode(), type);
            }
        }

        private ArchiveStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }
}
