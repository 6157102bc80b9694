/*
 * Holds one response option of an enhanced message: its name, description, phone menu choice and
 * affects-fill flag. The ScenarioResponse constructor copies those four fields and leaves the
 * enhanced message unset for the caller to assign. compareTo orders by message and then by menu
 * choice, placing 0 after 1 through 9. sync refreshes the descriptive fields from an equal
 * response.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;

import java.util.List;


public class EnhancedMessageResponseImpl extends AlarmPointModelObject implements EnhancedMessageResponse {
  private static final long serialVersionUID = -8240945852255410064L;

  private EnhancedMessage enhancedMessage;
  private String description;
  private String name;
  private int phoneMenuChoice;
  private boolean affectsFill;

  public EnhancedMessageResponseImpl() {
    super();
  }

  /**
   * The enhanced message is not copied here and stays null until setEnhancedMessage is called.
   * compareTo and sync both call methods on it.
   */
  public EnhancedMessageResponseImpl(ScenarioResponse response) {
    this();
    setAffectsFill(response.isAffectsFill());
    setDescription(response.getDescription());
    setName(response.getName());
    setPhoneMenuChoice(response.getPhoneMenuChoice());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public boolean isAffectsFill() {
    return affectsFill;
  }

  @Override
  public void setAffectsFill(boolean affectsFill) {
    this.affectsFill = affectsFill;
  }

  @Override
  public int getPhoneMenuChoice() {
    return phoneMenuChoice;
  }

  @Override
  public void setPhoneMenuChoice(int number) {
    this.phoneMenuChoice = number;
  }

  @Override
  public EnhancedMessage getEnhancedMessage() {
    return enhancedMessage;
  }

  @Override
  public void setEnhancedMessage(EnhancedMessage enhancedMessage) {
    this.enhancedMessage = enhancedMessage;
  }


  /**
   * Requires equals(that), otherwise it throws with the message name and this menu choice. It
   * copies the affects-fill flag, description and name, but not the phone menu choice.
   */
  @Override
  public void sync(EnhancedMessageResponse that) {
    if (!equals(that)) {
      throw new AlarmPointInvalidArgumentException(logString(LogMessages.EMSG_PHONE_SYNC, getEnhancedMessage().getName(), getPhoneMenuChoice()));
    }
    setAffectsFill(that.isAffectsFill());
    setDescription(that.getDescription());
    setName(that.getName());
  }


  /**
   * Orders by enhanced message first, then by menu choice, with 0 treated as 10. For example,
   * choices 0 and 3 give 10 - 3 = 7, so choice 0 sorts after 3.
   */
  @Override
  public int compareTo(EnhancedMessageResponse o) {
    int result = getEnhancedMessage().compareTo(o.getEnhancedMessage());
    if (result == 0) {
      int myChoice = getPhoneMenuChoice();
      // Treating 0 as 10 puts it after 1 through 9. Subtracting values no larger than 10 cannot
      // overflow.
      if (myChoice == 0) {
        myChoice = 10;
      }
      int theirChoice = o.getPhoneMenuChoice();
      if (theirChoice == 0) {
        theirChoice = 10;
      }
      result = myChoice - theirChoice;
    }
    return result;
  }


  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(getEnhancedMessage(), getPhoneMenuChoice(), getName());
  }


  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return EnhancedMessageResponseImpl.class;
  }

}
