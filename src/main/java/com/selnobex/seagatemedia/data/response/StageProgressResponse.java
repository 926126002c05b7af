/*
 * Reads the progress of a staged task from a successful reply's data: count, stage number,
 * progress value, stage description, and a separate UI stage. Each key is optional. On a fresh
 * instance, absent keys leave 0 in the integer fields and null in the description.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class StageProgressResponse extends ApiResponse {

    private int progress;
    private int count;
    private int stage;
    private String stageDesc;
    /**
     * Filled from the key "UIStage", not from "uiStage".
     */
    private int uiStage;

    public int getCount() {
        return count;
    }

    public int getStage() {
        return stage;
    }

    public int getProgress() {
        return progress;
    }

    public String getStageDesc() {
        return stageDesc;
    }
    
    public int getUiStage() {
        return uiStage;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }
                if (data.has("stage")) {
                    stage = data.getAsJsonPrimitive("stage").getAsInt();
                }
                if (data.has("progress")) {
                    progress = data.getAsJsonPrimitive("progress").getAsInt();
                }

                if (data.has("stageDesc")) {
                    stageDesc = data.getAsJsonPrimitive("stageDesc").getAsString();
                }
                // This key is capitalized differently from the camel-case keys above, so the exact
                // spelling must match the reply.
                if (data.has("UIStage")) {
                    uiStage = data.getAsJsonPrimitive("UIStage").getAsInt();
                }
            }
        }
    }
}
