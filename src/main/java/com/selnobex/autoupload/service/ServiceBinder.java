/*
 * Static helpers that bind a context to a service class with automatic creation, and release that
 * binding for the same connection.
 */
package com.selnobex.autoupload.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ServiceBinder
{
  public static void bindService(Context context, Class service, ServiceConnection conn)
  {
    Intent intent = new Intent(context, service);
    // BIND_AUTO_CREATE creates the service if it is not running yet.
    context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
  }


  public static void unbindService(Context context, ServiceConnection conn)
  {
    context.unbindService(conn);
  }
}
