package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import java.util.EventObject;

/**
 * Event object sent to WorkspaceModelListener objects.
 *
 *
 */
public class WorkspaceModelEvent
extends EventObject {
 
  /**
   * Creates a event object for the specified item sent by
   * the specified source.
   * 
   * @param source notifier of this event.
   * @param item the tree item subject of this event
   */
  public WorkspaceModelEvent(Object source,  WSItem item) {
    
    super(source);
    this.item = item;
  }
  
  /**
   * Returns the tree item subject of this event.
   * 
   * @return the tree item subject of this event.
   */
  public WSItem getItem() {
    return this.item;
  }
  
  // Item for transport
  private WSItem item;
  
  // Serializable
  private static final long serialVersionUID = -1898885030990059372L;
}
