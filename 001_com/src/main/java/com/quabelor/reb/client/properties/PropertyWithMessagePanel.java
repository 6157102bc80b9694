package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.panel.MessagePanel;

import java.io.Serializable;

/**
 * A bean combining the data of a message panel and a property.
 */
public class PropertyWithMessagePanel implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * -1 means unset; getProperty and getMessagePanel need an id above zero.
   */
  private long propertyId = -1L;
  private String propertyName;
  private PropertyBaseType propertyBaseType = PropertyBaseType.TEXT;
  private long messagePanelId = -1L;
  private String messagePanelName;

  public long getPropertyId() {
    return propertyId;
  }
  
  public void setPropertyId(long theId) {
    propertyId = theId;
  }
  
  public String getPropertyName() {
    return propertyName;
  }
  
  public void setPropertyName(String theName) {
    propertyName = theName;
  }
  
  public PropertyBaseType getPropertyBaseType() {
    return propertyBaseType;
  }
  
  public void setPropertyBaseType(PropertyBaseType theType) {
    propertyBaseType = theType;
  }

  public long getMessagePanelId() {
    return messagePanelId;
  }

  public void setMessagePanelId(long theId) {
    messagePanelId = theId;
  }
  
  public String getMessagePanelName() {
    return messagePanelName;
  }

  public void setMessagePanelName(String theName) {
    messagePanelName = theName;
  }
  
  /**
   * @return a message panel built from the stored id and name, or null if they are not set
   */
  public MessagePanel getMessagePanel() {
    MessagePanel messagePanel = null;
    // Both id and name are needed; an id of 0 or -1 gives null.
    if (messagePanelId > 0 && messagePanelName != null) {
      messagePanel = new MessagePanel();
      messagePanel.setId(messagePanelId);
      messagePanel.setName(messagePanelName);
    }
    
    return messagePanel;
  }

  /**
   * @return a property built from the stored id, name and base type, or null if they are not set
   */
  public Property getProperty() {
    TextProperty textProperty = null;
    // Returns null unless the id is positive and both name and base type are set.
    if (propertyId > 0 && propertyName != null && propertyBaseType != null) {
      // Note this isn't necessarily a TextProperty, but to satisfy the 
      //  return type we need an instantiatable Property type
      textProperty = new TextProperty(propertyName);
      textProperty.setId(propertyId);
      // override the baseType with the stored one
      textProperty.setBaseType(propertyBaseType);
    }
    
    return textProperty;
  }

  /**
   * Private accessor pair that maps the base type to and from its stored int value.
   */
  private int getPropertyBaseTypeDBValue() {
      return propertyBaseType.getDbValue();
  }

  @SuppressWarnings("unused")
  private void setPropertyBaseTypeDBValue(int dbValue) {
    propertyBaseType = PropertyBaseType.createFromDbValue(dbValue);
  }
}
