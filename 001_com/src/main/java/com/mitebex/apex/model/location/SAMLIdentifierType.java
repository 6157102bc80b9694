/*
 * Identifier kinds; both accessors return the raw constant name unchanged, underscores included.
 */
package com.mitebex.apex.model.location;

public enum SAMLIdentifierType
  {
    WEBLOGIN_ID, 
    USER_ID;

    public String getFormattedName() {
      return name();
    }
    
    public String getName() {
      return name();
    }
  }
