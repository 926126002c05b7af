/*
 * Shares one binding to AutoUploadService among a set of ServiceCallback listeners. Adding the
 * first listener starts the bind, and onServiceConnected announces the service to every listener
 * registered by then. Removing the last listener unbinds. When built with an intent, that intent
 * is passed to the service's handleIntent on each connection before listeners are told.
 */
package com.selnobex.autoupload.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnobex.autoupload.permission.AutoUploadSettings;

import java.util.HashSet;

public class UploadServiceConnection implements ServiceConnection
{
  private AutoUploadService service;
  /**
   * True from the moment a bind is requested, not when it completes; isBound also needs service to
   * be set.
   */
  private boolean bound;
  private final Context context;

  private AutoUploadSettings preferences;
  private HashSet<ServiceCallback> listeners;

  /**
   * Only set by the intent constructor; forwarded to the service every time the connection is
   * established.
   */
  private Intent intent;


  public UploadServiceConnection(Context context)
  {
    this.context = context;
    listeners = new HashSet<>();
    preferences = new AutoUploadSettings(this.context, "defaultAutoUploadPreferences", null);
  }


  public UploadServiceConnection(Context context, Intent intent)
  {
    this.intent = intent;
    this.context = context;
    listeners = new HashSet<>();
    // preferences is always null at this point in a constructor, so the settings object is always
    // created.
    if(preferences == null)
      preferences = new AutoUploadSettings(this.context, "defaultAutoUploadPreferences", null);
  }


  public AutoUploadSettings getPreferences()
  {
    return preferences;
  }


  public void setPreferences(AutoUploadSettings preferences)
  {
    this.preferences = preferences;
  }


  @Override
  public void onServiceConnected(ComponentName name, IBinder serviceProvider)
  {
    // The binder must be the service's LocalBinder, which only a local bind to AutoUploadService
    // returns.
    service = ((AutoUploadService.LocalBinder)serviceProvider).getService();
    if (intent != null) {
      service.handleIntent(intent);
    }
    notifyConnected();
  }


  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // Clearing bound lets the next addListener request a new bind.
    bound = false;
    service = null;
    notifyDisconnected();
  }


  public boolean isBound()
  {
    return bound && service != null;
  }


  public void addListener(ServiceCallback callback)
  {
    listeners.add(callback);
    // If the service is already connected the new listener is told at once. If a bind is still
    // pending, bindToService does nothing and notifyConnected reaches the listener later.
    if(isBound()) {
      callback.onConnected(this.service);
    } else {
      bindToService();
    }
  }


  /**
   * Removes the listener and unbinds once no listener is left.
   *
   * @param callback  the listener to remove
   */
  public void removeListener(ServiceCallback callback)
  {
    // A null callback is ignored. Otherwise the callback is told it is disconnected even though
    // the binding may remain for others.
    if(callback != null) {
      callback.onDisconnected();
      listeners.remove(callback);
      // The binding is released only when the last listener leaves.
      if (listeners.size() == 0) {
        unbindFromService();
      }
    }
  }


  private void notifyConnected()
  {
    for(ServiceCallback callback : listeners) {
      callback.onConnected(service);
    }
  }


  private void notifyDisconnected()
  {
    for(ServiceCallback callback : listeners) {
      callback.onDisconnected();
    }
  }


  private void bindToService()
  {
    // The guard keeps repeated addListener calls from issuing a second bind.
    if(!bound) {
      bound = true;
      ServiceBinder.bindService(context, AutoUploadService.class, this);
    }
  }


  private void unbindFromService()
  {
    if(bound) {
      bound = false;
      ServiceBinder.unbindService(context, this);
    }
  }
}
