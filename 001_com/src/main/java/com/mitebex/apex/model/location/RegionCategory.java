/*
 * Constants for the kinds of region a location can belong to. Each constant renders as its raw
 * constant name, and getFormattedName turns it into a display form.
 */
package com.mitebex.apex.model.location;

public enum RegionCategory
  {
    PROVINCE,
    STATE,
    TERRITORY,
    COUNTY;
    
    public String getName() {
      return name();
    }
    
    public String toString() {
      return getName();
    }
    
    /**
     * Keeps the first character as it is and lower-cases the rest, so COUNTY becomes County. An
     * underscore becomes a space, and the letter after it is upper-cased, so a name like A_B would
     * become A B.
     */
    public String getFormattedName() {
      StringBuffer name = new StringBuffer(getName());
      boolean capNext = false;
      for (int x = 1; x < name.length(); ++x) {
        char ch = name.charAt(x);
        if (ch == '_') {
          name.setCharAt(x, ' ');
          capNext = true;
        } else if (capNext) {
          name.setCharAt(x, Character.toUpperCase(ch));
          capNext = false;
        } else
          name.setCharAt(x, Character.toLowerCase(ch));
      }
      return name.toString();
    }
  }
