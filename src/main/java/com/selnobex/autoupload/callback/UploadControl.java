/*
 * Control surface for an upload: start, cancel, pause, progress reports, running state and a
 * Wi-Fi-only switch.
 */
package com.selnobex.autoupload.callback;

public interface UploadControl {
  void startUpload();

  void notifyProgress(int progress, boolean control);

  void setRunning(boolean running);

  void cancel();

  void setPaused(boolean paused);

  void setWifiOnly(boolean wifiOnly);
}
