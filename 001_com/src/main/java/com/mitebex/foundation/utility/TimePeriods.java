package com.mitebex.foundation.utility;

/**
 * A constant interface for holding the base times for the other
 * time periods.
 */
public interface TimePeriods
{
  /**
   * All values fit in an int; MSEC_PER_HOUR is 3,600,000.
   */
  public static final int MSEC_PER_SEC = 1000;
  public static final int SEC_PER_MIN = 60;
  public static final int MIN_PER_HOUR = 60;
  public static final int HOUR_PER_DAY = 24;
  /**
   * 1000 * 60 = 60,000.
   */
  public static final int MSEC_PER_MIN = MSEC_PER_SEC * SEC_PER_MIN;
  public static final int MSEC_PER_HOUR = MSEC_PER_MIN * MIN_PER_HOUR;
  /**
   * 60 * 60 = 3,600.
   */
  public static final int SEC_PER_HOUR = SEC_PER_MIN * MIN_PER_HOUR;
}
