/*
 * Defines two rotation directions, gives each a display label and keeps a shared list of both in
 * declaration order.
 */
package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.Collection;

public enum RotationDirection {
  SECOND_TO_FIRST, LAST_TO_FIRST;
  
  /**
   * Filled once by the static block. getRotationDirections returns this same mutable list, so a
   * change made by one caller is seen by every later caller.
   */
  private static Collection<RotationDirection> ROTATION_DIRECTIONS;
  static {
    ROTATION_DIRECTIONS = new ArrayList<RotationDirection>();
    ROTATION_DIRECTIONS.add(SECOND_TO_FIRST);
    ROTATION_DIRECTIONS.add(LAST_TO_FIRST);
  }
  
  public String toString() {
    return getName();
  }
  
  public String getName() {
    return name();
  }
  
  /**
   * Each declared constant has an explicit label. The default branch title-cases any other name
   * the same way RecipientCategory.getFormattedName does.
   */
  public String getFormattedName() {
    String value = null;
    switch(this){
      case SECOND_TO_FIRST:
        value = "Second to First";
        break;
      case LAST_TO_FIRST:
        value = "Last to First";
        break;
      default:  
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
        value = buffer.toString();
    }	
    return value;
    
  }
  
  public static Collection<RotationDirection> getRotationDirections() {
    return ROTATION_DIRECTIONS;
  }
}
