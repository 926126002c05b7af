package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * The int fields stay 0 and stageDesc stays null until set. Each field is updated only when its
 * own guard passes.
 */
public class StageProgressResponse extends ApiResponse {

    private int progress;
    private int count;
    private int stage;
    private String stageDesc;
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
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {
                if (data.a("count")) {
                    count = data.c("count").i();
                }
                if (data.a("stage")) {
                    stage = data.c("stage").i();
                }
                if (data.a("progress")) {
                    progress = data.c("progress").i();
                }

                if (data.a("stageDesc")) {
                    stageDesc = data.c("stageDesc").c();
                }
                // The response key is "UIStage", with different casing from the uiStage field.
                if (data.a("UIStage")) {
                    uiStage = data.c("UIStage").i();
                }
            }
        }
    }
}
