/*
 * Logging callback taking either a throwable or a calling method name.
 */
package com.selnobex.autoupload.callback;

/**
 * Receives log events.
 */
public interface Logger
{
  void log(String level, String tag, String msg, Throwable e);
  void log(String level, String tag, String method, String msg);
}
