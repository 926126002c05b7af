/*
 * Receives the bound service instance, and a notice when the binding is lost.
 */
package com.selnobex.autoupload.service;

public interface ServiceCallback
{
  void onConnected(AutoUploadService service);

  void onDisconnected();
}
