package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTreeItem;

/**
 * Interface defining the behaviour of WS (workspace) types implemented by any class 
 * in the scripts workspace tree.
 * 
 *
 */
public interface WSItem
extends ScriptTreeItem {

  /**
   * Returns a short name for this tree item.
   * @return a short name for this tree item.
   */
  String getName();

  
  /**
   * Returns a name formatted for use in the workspace tree.
   * <p>Convenience method useful for display formatting.
   * 
   * @return a name string formatted for use in the workspace tree
   */
  String getTitleString();
}
