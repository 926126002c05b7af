/*
 * Relays a broadcast to AutoUploadService by copying its action and extras into an explicit
 * service intent. It then binds with an UploadServiceConnection that hands that intent to the
 * service once connected.
 */
package com.selnobex.autoupload.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.autoupload.service.UploadServiceConnection;
import com.selnobex.autoupload.util.Logger;

/**
 * Forwards received broadcasts to the upload service by binding to it.
 */
public class ServiceForwardReceiver extends BroadcastReceiver
{
  private static final String tag = "a";


  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A null intent has no action to forward, so nothing is bound.
    if (intent == null) {
      return;
    }

    Logger.log("INFO", tag, "onReceive", "intent.getAction() = " + intent.getAction());
    // An explicit intent naming the service class, so the bind reaches AutoUploadService
    // regardless of the broadcast's own target.
    Intent intent2 = new Intent(context, AutoUploadService.class);
    intent2.setAction(intent.getAction());
    intent2.putExtras(intent);
    intent.setPackage("com.selnobex.autoupload");

    // Binding uses the application context because a receiver's own context may not bind to
    // services; BIND_AUTO_CREATE starts the service if needed.
    context.getApplicationContext().bindService(intent2, new UploadServiceConnection(context, intent2), Context.BIND_AUTO_CREATE);
  }
}
