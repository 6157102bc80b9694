package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import java.util.EventListener;

/**
 * Listens to changes to a model.
 * 
 *
 */
public interface WorkspaceModelListener
  extends  EventListener {

  /**
   * Callback invoked when the WorkspaceModel
   * selection has changed.
   * @param ev the WorkspaceModel event which emitted the notification.
   */
  public void itemSelected(WorkspaceModelEvent ev);

  
  /**
   * Callback invoked when the WorkspaceModel
   * selection is cleared (no selection).
   * @param ev the WorkspaceModel event which emitted the notification.
   */
  public void selectionCleared(WorkspaceModelEvent ev);
}
