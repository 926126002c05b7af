/*
 * Broadcast receiver that logs the action of every broadcast it receives. A finished media scan is
 * singled out but starts no work.
 */
package com.selnobex.autoupload.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnobex.autoupload.util.Logger;

/**
 * Handles media scanner events.
 */
public class MediaScannerReceiver extends BroadcastReceiver
{
  /**
   * The simple class name, used as the tag in every log line from this receiver.
   */
  private static final String tag = MediaScannerReceiver.class.getSimpleName();


  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Logging happens before any check, so every action, including unhandled ones, appears in the
    // log.
    Logger.log("INFO", tag, "onReceive", "action: " + action);

    if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
      // nothing is done when the scan finishes
    }
  }
}
