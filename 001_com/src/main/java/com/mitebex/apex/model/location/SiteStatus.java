/*
 * Two-value active flag for sites. isActive is true only for ACTIVE, and both names render as the
 * raw constant name.
 */
package com.mitebex.apex.model.location;

public enum SiteStatus
{
  ACTIVE,
  INACTIVE;
  
  public String toString() {
    return getName();
  }
  
  public String getName() {
    return name();
  }
  
  public boolean isActive() {
    return equals(ACTIVE);
  }
}
