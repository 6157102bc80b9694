/*
 * A java.util.TimeZone that carries a database id and display name. All offset and daylight-time
 * queries go to a standard zone built lazily from the inherited zone ID. Equality and hashing use
 * that ID, while compareTo sorts by display name.
 */
package com.mitebex.apex.model.location;

import java.util.Date;
import java.util.Objects;

public class TimeZone extends java.util.TimeZone implements Comparable<TimeZone> {

  private static final long serialVersionUID = -5824612385052815097L;
  private Long id;
  private String name;
  /**
   * Built on first use and reused afterwards.
   */
  private java.util.TimeZone internalTimeZone;
  
  @Override
  public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds)
  {
    return getInternalTimeZone().getOffset(era, year, month, day, dayOfWeek, milliseconds);
  }

  @Override
  public void setRawOffset(int offsetMillis)
  {
    // Changes the raw offset of the cached delegate, which all later offset calls use.
    getInternalTimeZone().setRawOffset(offsetMillis);
  }

  @Override
  public int getRawOffset()
  {
    return getInternalTimeZone().getRawOffset();
  }

  @Override
  public boolean useDaylightTime()
  {
    return getInternalTimeZone().useDaylightTime();
  }

  @Override
  public boolean inDaylightTime(Date date)
  {
    return getInternalTimeZone().inDaylightTime(date);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  private java.util.TimeZone getInternalTimeZone()
  {
    // getID() must already be set when this first runs. java.util.TimeZone.getTimeZone returns GMT
    // for an ID it does not recognise, so a bad ID yields GMT offsets rather than an error.
    if (internalTimeZone == null)
      internalTimeZone = java.util.TimeZone.getTimeZone(getID());
    return internalTimeZone;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two zones with the same ID are equal even if their names differ.
    return obj instanceof TimeZone && getID().equals(((TimeZone) obj).getID());
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(getID());
  }

  @Override
  public int compareTo(TimeZone zone)
  {
    String zoneName = zone.getName();
    // The identity test handles both names being null, which returns 0. Null names sort before
    // non-null ones, and the rest compare without regard to case.
    if (getName() == zoneName)
      return 0;
    else if (getName() == null)
      return -1;
    else if (zoneName == null)
      return 1;
    return getName().compareToIgnoreCase(zoneName);
  }
  
  public String toString() {
    return getInternalTimeZone().toString();
  }
}
