package com.selnobex.autoupload.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimeUtils
{
  private static final String tag = "a";


  // helper classes should not have public nor default constructor
  private TimeUtils()
  {
  }


  /**
   * Determines if the size, converted to megabytes, is below the 'max'.
   *
   * @param size     the size, in bytes
   * @param maxSize  the max size, in megabytes
   * @return true, if size is positive and below max
   */
  public static boolean isSizeBelow(long size, long maxSize)
  {
    // Integer division rounds down, so 1.5 MB (1572864 bytes) counts as 1 and passes a max of 2; a
    // zero or negative size always fails.
    return (size > 0 && (size / (1024 * 1024)) < maxSize);
  }


  /**
   * Formats the timestamp.
   *
   * @param timestamp  the timestamp, in seconds
   * @return the timestamp string
   */
  public static String formatTimestamp(long timestamp)
  {
    // A new formatter per call, because SimpleDateFormat is not thread-safe.
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    Calendar calendar = Calendar.getInstance();
    // Input is whole seconds, so the milliseconds field always prints as 000.
    calendar.setTimeInMillis((timestamp) * 1000);
    String formatted = df.format(calendar.getTime());
    return formatted;
  } // formatTimestamp


  /**
   * Converts milliseconds to seconds.
   *
   * @param millis  the milliseconds
   * @return seconds
   */
  public static long toSeconds(long millis)
  {
    // Truncates toward zero: 1999 gives 1 and -1999 gives -1.
    return millis / 1000;
  }


  /**
   * Returns the size limit; both cases are unlimited.
   *
   * @param unlimited  whether the size is unlimited
   */
  public static long unlimitedSize(boolean unlimited)
  {
    return unlimited ? Long.MAX_VALUE : Long.MAX_VALUE;
  }

}
