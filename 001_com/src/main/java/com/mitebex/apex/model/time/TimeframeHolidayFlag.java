package com.mitebex.apex.model.time;

/**
 * Timeframe holiday flags
 */
public enum TimeframeHolidayFlag {
  /** Ignore holidays */
  IGNORE,
  /** Include only holidays */
  INCLUDE,
  /** Exclude holidays */
  EXCLUDE
}
