package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.Collection;

/** Type-safe enum for all time units. */
public enum TimeUnit
{
  MONTHS,
  WEEKS,
  DAYS,
  HOURS,
  MINUTES,
  SECONDS;

  /**
   * This field is public and mutable, so any caller can change the set of allowed units.
   */
  public static Collection<TimeUnit> ROTATION_INTERVAL_UNITS =
      new ArrayList<TimeUnit>();

  /**
   * Only months, weeks and days are allowed as rotation interval units.
   */
  static
  {
    ROTATION_INTERVAL_UNITS.add(MONTHS);
    ROTATION_INTERVAL_UNITS.add(WEEKS);
    ROTATION_INTERVAL_UNITS.add(DAYS);
  }

  /**
   * Gives the uppercase constant name, for example "DAYS".
   */
  public String toString()
  {
    return getName();
  }

  /** Returns the time unit name in all uppercase. */
  public String getName()
  {
    return name();
  }

  /** Returns the time unit name in title case. */
  public String getFormattedName()
  {
    // Fixed names for known units. The default branch title-cases the name, for example SECONDS
    // becomes "Seconds", and underscores become spaces followed by a capital letter.
    switch (this)
    {
      case MONTHS:
        return "Months";
      case WEEKS:
        return "Weeks";
      case DAYS:
        return "Days";
      case HOURS:
        return "Hours";
      case MINUTES:
        return "Minutes";
        // Process SECONDS or other units
      default:
        // Build a string that represents the formatted name
        StringBuffer buffer = new StringBuffer(getName());
        // Indicates whether the next character should be lowercase or uppercase
        boolean capitalizeNext = false;
        // Starts at 1 so the first letter keeps its upper case.
        for (int i = 1; i < buffer.length(); i++)
        {
          char c = buffer.charAt(i);
          if (c == '_')
          {
            buffer.setCharAt(i, ' ');
            capitalizeNext = true;
          }
          else if (capitalizeNext)
          {
            buffer.setCharAt(i, Character.toUpperCase(c));
            capitalizeNext = false;
          }
          else
          {
            buffer.setCharAt(i, Character.toLowerCase(c));
          }
        }
        return buffer.toString();
    }
  }

  /** Returns the collection containing all time units that can be
   * used as the time unit of a file rotation interval. */
  public static Collection<TimeUnit> getRotationIntervalUnits()
  {
    // Hands back the live collection, not a copy.
    return ROTATION_INTERVAL_UNITS;
  }
}
