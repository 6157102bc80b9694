/*
 * Two response modes; toString gives each mode's lowercase string rather than the constant name.
 */
package com.mitebex.apex.services.node;

public enum ResponseOptions {
    NONE("none"), NOTIFY_UNTIL_ACCEPTED("notifyuntilaccepted");
  
    private String stringValue;
  
    private ResponseOptions(String s) {
      stringValue = s;
    }
  
    @Override
    public String toString() {
      return stringValue;
    }
}
