package com.selnobex.seagatemedia.data.beans;

/**
 * Progress of the drive's media scan (scannerStatus): item count, stage and its description,
 * progress in percent and the stage shown to the user.
 */
public class ScannerStatusDetails {

    private int count;
    private int stage;
    private String stageDesc;
    private int progress;
    private int uiStage;

    public void setCount(int count) {
        this.count = count;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setStageDesc(String stageDesc) {
        this.stageDesc = stageDesc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUiStage() {
        return uiStage;
    }

    public void setUiStage(int uiStage) {
        this.uiStage = uiStage;
    }
}
