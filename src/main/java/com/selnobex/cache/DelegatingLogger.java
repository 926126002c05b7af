/*
 * Process-wide singleton that forwards each log event to a delegate set at runtime. Events
 * arriving while no delegate is set are dropped rather than buffered. All three overloads pass
 * their arguments through unchanged.
 */
package com.selnobex.cache;

import java.util.logging.Level;

import com.selnobex.cache.callback.Logger;

/**
 * This class delegates logger events to a settable delegate.
 */
public class DelegatingLogger implements Logger
{
  private static DelegatingLogger instance;

  private Logger delegate;


  private DelegatingLogger()
  {
  }


  /**
   * Synchronized lazy creation, so concurrent first calls share one instance.
   */
  public static synchronized DelegatingLogger getInstance()
  {
    if (instance == null) {
      instance = new DelegatingLogger();
    }
    return instance;
  }


  /**
   * Passing null stops forwarding; later events are discarded.
   */
  public void setDelegate(Logger delegate)
  {
    this.delegate = delegate;
  }


  @Override
  public void log(String level, Level error, String message) {
    // Without a delegate the event is silently lost.
    if(delegate != null) {
      delegate.log(level, error, message);
    }
  }


  @Override
  public void log(Level error, String message, Throwable e) {
    if(delegate != null) {
      delegate.log(error, message, e);
    }
  }


  @Override
  public void log(Level error, String message) {
    if(delegate != null) {
      delegate.log(error, message);
    }
  }
}
