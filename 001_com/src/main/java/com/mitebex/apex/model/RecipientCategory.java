/*
 * Enumerates recipient kinds and renders each one as readable text.
 */
package com.mitebex.apex.model;

public enum RecipientCategory {
  PERSON, DEVICE, TEAM, GROUP, DYNAMIC_TEAM, WEB_SERVICE_USER;
  
  public String getName() {
    return name();
  }
  /**
   * Keeps the first letter as is, lowercases the others, turns underscores into spaces and
   * capitalizes the letter after each one. DYNAMIC_TEAM becomes "Dynamic Team" and
   * WEB_SERVICE_USER becomes "Web Service User".
   */
  public String getFormattedName() {
    StringBuffer buffer = new StringBuffer(getName());
    boolean capitalizeNext = false;
    for(int i = 1; i < buffer.length(); i++) {
      char c = buffer.charAt(i);
      if(c == '_') {
        buffer.setCharAt(i, ' ');
        capitalizeNext = true;
      } else if(capitalizeNext) {
        buffer.setCharAt(i, Character.toUpperCase(c));
        capitalizeNext = false;
      } else {
        buffer.setCharAt(i, Character.toLowerCase(c));
      }
    }
    
    return buffer.toString();
    
  }
  
  public String toString() {
    return getName();
  }
}
