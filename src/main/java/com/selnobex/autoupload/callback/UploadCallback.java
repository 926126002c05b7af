/*
 * Callback that collects remote targets singly or in lists, reports a name and status, and can be
 * started and stopped.
 */
package com.selnobex.autoupload.callback;

import java.util.List;

import com.selnobex.autoupload.permission.RemoteTarget;

public interface UploadCallback {
  void addItem(RemoteTarget remoteTarget);

  void addItems(List<RemoteTarget> remoteTargets);

  String getName();

  String getStatus();

  void start();

  void stop();
}
