/*
 * Lists quota kinds, and both toString and getName return the constant's declared name.
 */
package com.mitebex.apex.model;

public enum QuotaType {
  MAX_USERS, MAX_GROUPS, MIN_VOICE_LINES_INBOUND, MIN_VOICE_LINES_OUTBOUND, MAX_MOBILE_GATEWAY_USERS;
  
  public String toString() {
    return getName();
  }

  public String getName() {
    return name();
  }

}
