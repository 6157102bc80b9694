package com.mitebex.foundation.component.communication;

/**
 * This interface represents a message used in the internal
 * communication system.  It designed to be a value
 * object.
 * 
 * Note that implementations of the message should implement
 * the <code>Serializable</code> interface.
 * 
 */
public interface Message {

  
  /**
   * Message carries per-instance properties keyed by MsgProp.
   */
  public enum Status { WORKING, NORMAL } 
  /**
   * This enumerated type represents the keys under
   * which properties are stored in this message.
   * 
   */
  public enum MsgProp { 

    /**
     * The message should be kept even if it is not consumed.
     */
    KEEP;
    
  }
  
  
  /**
   * Sets the given value for the given key.  This method
   * must maintain thread safety, but the caller is responsible for managing
   * the objects that are stored.  This method attempts to associate the specified value with the specified key in 
   * this message.
   * 
   * @param key
   * @param value
   */
  public void setProperty(MsgProp key, Object value);

  /**
   * This method attempts to get the property associated with the specified key in this message.
   * 
   * @param key
   * @return prop that was mapped to the given key.
   */
  public <T> T getProperty(MsgProp key);


}
