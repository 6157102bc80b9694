/*
 * Declares a named response option of an enhanced message, with a description, a phone menu choice
 * and a flag saying whether it affects the fill. Responses are comparable to one another and can
 * be synced from another response.
 */
package com.mitebex.apex.model.messaging;


public interface EnhancedMessageResponse extends Comparable<EnhancedMessageResponse> {

  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public boolean isAffectsFill();
  
  public void setAffectsFill(boolean affectsFill);

  public int getPhoneMenuChoice();

  public void setPhoneMenuChoice(int number);

  public EnhancedMessage getEnhancedMessage();

  public void setEnhancedMessage(EnhancedMessage enhancedMessage);

  public void sync(EnhancedMessageResponse enhancedMessageResponse);
}
