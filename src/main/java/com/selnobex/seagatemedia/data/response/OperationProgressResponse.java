/*
 * Reports the state of a server operation. A successful reply's data gives an OperationStatus
 * through a code lookup and a ServerOperationProgress bean decoded by Gson, and both fields stay
 * null until a reply carries the matching key.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.data.beans.json.ServerOperationProgress;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class OperationProgressResponse extends ApiResponse {
    private OperationStatus status;
    private ServerOperationProgress progress;

    public OperationStatus getOperationStatus() {
        return status;
    }

    public ServerOperationProgress getProgress() {
        return progress;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                if (data.has("operationStatus")) {
                    // fromCode looks the integer up in byCode: 0 gives IN_PROGRESS, 1 gives
                    // COMPLETED, and any other value, such as 2, sets status to null.
                    status = OperationStatus.fromCode(data.getAsJsonPrimitive("operationStatus").getAsInt());
                }
                if (data.has("progress")) {
                    // data.get is used rather than getAsJsonObject, so Gson decodes whatever
                    // element sits under "progress".
                    progress = new Gson().fromJson(data.get("progress"), ServerOperationProgress.class);
                }
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Nested classes
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////

    public enum OperationStatus {
        IN_PROGRESS(0),
        COMPLETED(1);

        private int code;
        private static final Map<Integer, OperationStatus> byCode = new HashMap<>();

        static {
            // Runs once when the enum is loaded, after all constants exist, so every code is
            // registered before fromCode can be called.
            for (OperationStatus type : EnumSet.allOf(OperationStatus.class)) {
                byCode.put(type.getCode(), type);
            }
        }

        private OperationStatus(int code) {
            this.code = code;
        }

        public static OperationStatus fromCode(int code) {
            return byCode.get(code);
        }

        public int getCode() {
            return code;
        }
    }
}
